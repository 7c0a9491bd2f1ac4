package com.obrito.sipapp.utils;

import android.content.Context;

import com.luck.picture.lib.engine.CompressEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * PictureSelector's compress engine over Luban. Each picked image that Luban handles gets
 * isCompressed() true and its compressed file as getCompressPath() (Luban hands back the file
 * itself when it is below IGNORE_KB); a failed one keeps its original path. The list goes back once
 * every image is done.
 */
public class LubanCompressEngine implements CompressEngine {

    /**
     * Files up to this size in KB are kept as they are.
     */
    private static final int IGNORE_KB = 100;

    @Override
    public void onStartCompress(Context context, ArrayList<LocalMedia> list,
                                OnCallbackListener<ArrayList<LocalMedia>> listener) {
        if (EmptyUtils.isEmpty(list)) {
            listener.onCall(list);
            return;
        }
        List<String> paths = new ArrayList<>();
        for (LocalMedia media : list) {
            paths.add(media.getAvailablePath());
        }
        int[] done = {0};
        Luban.with(context)
                .load(paths)
                .ignoreBy(IGNORE_KB)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int index, File compressFile) {
                        LocalMedia media = list.get(index);
                        media.setCompressed(true);
                        media.setCompressPath(compressFile.getAbsolutePath());
                        finishOne();
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        LogUtils.e("compress failed: " + e);
                        if (index >= 0 && index < list.size()) {
                            list.get(index).setCompressed(false);
                            list.get(index).setCompressPath(null);
                        }
                        finishOne();
                    }

                    private void finishOne() {
                        done[0]++;
                        if (done[0] == list.size()) {
                            listener.onCall(list);
                        }
                    }
                }).launch();
    }
}
