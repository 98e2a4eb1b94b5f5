package com.quexin.pickmedialib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the media picker library (not served): opens the system picker and turns the file
 * it returns into a {@link MediaModel}. A content address is copied into the app's cache first.
 */
public class PickerContract extends ActivityResultContract<PickerParams, PickerContract.Result> {
    private Context context;

    @Override
    public Intent createIntent(Context context, PickerParams params) {
        this.context = context.getApplicationContext();
        return new Intent(Intent.ACTION_GET_CONTENT).setType(params.mimeType).addCategory(Intent.CATEGORY_OPENABLE);
    }

    @Override
    public Result parseResult(int resultCode, Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) return new Result(null);
        String name = uri.getLastPathSegment();
        if ("file".equals(uri.getScheme())) return new Result(new MediaModel(uri.getPath(), name));
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            return new Result(null);
        }
        return new Result(new MediaModel(copy.getPath(), name));
    }

    public static class Result {
        private final ArrayList<MediaModel> data = new ArrayList<>();

        Result(MediaModel model) {
            if (model != null) data.add(model);
        }

        public boolean isSuccess() {
            return !data.isEmpty();
        }

        public ArrayList<MediaModel> getResultData() {
            return data;
        }
    }
}
