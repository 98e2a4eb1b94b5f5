/*
 * Reads a whole bundled asset file into one string through the application instance from
 * App.getInstance(), which must already exist when this is called.
 */
package tai.mengzhu.circle.data;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import tai.mengzhu.circle.App;

public class AssetReader {
    public static String readAsset(String filename)
    {
        InputStreamReader inputReader = null;
        StringBuffer data = new StringBuffer();
        try {
            inputReader = new InputStreamReader( App.getInstance().getAssets().open(filename) );
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // readLine strips line breaks, so lines are joined with nothing between them: "a\nb"
            // comes back as "ab".
            while((line = bufReader.readLine()) != null)
                data.append(line);
        } catch (Exception e) {
            // A failure is only logged, so the caller gets whatever was read before it, or an
            // empty string if opening failed.
            e.printStackTrace();
        } finally {
            // Closing the reader closes the asset stream under it.
            try {
                if (inputReader != null) inputReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data.toString();
    }
}
