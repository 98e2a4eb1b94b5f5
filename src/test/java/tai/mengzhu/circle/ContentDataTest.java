/*
 * Checks ContentData's lists. Voice tips and strategies share one cached list, and whichever
 * getter fills it first decides what it holds. Pet voices and effects come new on each call. The
 * test also checks that AssetReader reads an asset as a single line, and returns an empty string
 * when the asset is missing.
 */
package tai.mengzhu.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import tai.mengzhu.circle.data.AssetReader;
import tai.mengzhu.circle.data.ContentData;
import tai.mengzhu.circle.entity.DataModel;
import tai.mengzhu.circle.entity.TransformTypeModel;

@RunWith(RobolectricTestRunner.class)
public class ContentDataTest {
    @Test
    public void listsShareTheCacheOrComeFresh() {
        // Emptying the shared cache makes the next getter build it.
        ContentData.tutorials.clear();
        List<DataModel> tips = ContentData.getVoiceTips();
        assertEquals(14, tips.size());
        assertEquals("bs/5.txt", tips.get(0).path);
        // The same list object: strategies reuse what getVoiceTips built.
        assertSame(tips, ContentData.getStrategies());
        assertEquals(14, ContentData.getStrategies().size());
        ContentData.tutorials.clear();
        // After the cache is cleared, strategies fill it with their 4 entries, and voice tips then
        // return those same 4.
        assertEquals(4, ContentData.getStrategies().size());
        assertEquals(4, ContentData.getVoiceTips().size());

        List<DataModel> pets = ContentData.getPetVoices();
        assertEquals(21, pets.size());
        assertEquals(2, pets.get(20).type);
        assertTrue(pets.get(0).path.endsWith(".mp3"));
        // A new list on every call, unlike the cached pair.
        assertNotSame(pets, ContentData.getPetVoices());

        List<TransformTypeModel> types = ContentData.getTransformTypes();
        assertEquals(8, types.size());
        assertEquals("正常", types.get(0).getName());
        // The first effect runs no filter.
        assertNull(types.get(0).getCmd());
        assertEquals("aecho=0.8:0.88:60:0.4", types.get(5).getCmd());
        assertNotSame(types, ContentData.getTransformTypes());
        assertEquals(4, ContentData.menuIcons.length);
        // Each menu icon must resolve to a drawable with a real width.
        for (int icon : ContentData.menuIcons) assertTrue(App.getInstance().getDrawable(icon).getIntrinsicWidth() > 0);
    }

    @Test
    public void assetTextComesWithoutLineBreaksOrEmpty() {
        assertEquals("声音难听可以学播音配音吗？", AssetReader.readAsset("bs/5.txt"));
        // A missing asset gives an empty string, not an exception.
        assertEquals("", AssetReader.readAsset("bs/99.txt"));
    }
}
