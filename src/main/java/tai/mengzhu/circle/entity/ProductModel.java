/*
 * One row of the product table. save appends the public fields as a new row.
 */
package tai.mengzhu.circle.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import tai.mengzhu.circle.App;

/** A saved voice, kept in the app's database. */
public class ProductModel {
    public static final String DATABASE = "voice.db";

    public String path;
    public String title;
    public String time;

    public void save() {
        // The database is opened for each save and closed again by try-with-resources.
        try (SQLiteDatabase db = App.getInstance().openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null)) {
            // The first save creates the table.
            db.execSQL("CREATE TABLE IF NOT EXISTS product (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, title TEXT, time TEXT)");
            // Bound arguments keep quotes in a title or path from breaking the statement.
            db.execSQL("INSERT INTO product (path, title, time) VALUES (?, ?, ?)", new Object[]{path, title, time});
        }
    }
}
