/*
 * Loads images into views by recording the url each view last asked for, showing a default
 * resource, then serving the bitmap from memory or, on a miss, downloading the file through
 * HttpController, decoding it in the LooperHandler's callback and posting the result to a Handler
 * that applies it. The download-failure path and the final display both compare against the view's
 * latest recorded url, so a view reused for a newer url ignores older results. release shuts down
 * the decode looper, the DAO manager and the bitmap cache.
 */
package com.android.common.image.fi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.common.cache.fi.dao.CacheImageDao;
import com.android.common.db.DaoManager;
import com.android.common.http.HttpController;
import com.android.common.http.HttpHandler;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.GetImageAsyncTask;
import com.android.common.image.fi.decode.BaseBitmapDecoder;
import com.android.common.image.fi.decode.ImageFileDecoder;
import com.android.common.image.fi.viewholder.IViewInterface;
import com.android.common.image.fi.viewholder.ImageViewHolder;
import com.android.util.Utils;
import com.android.util.thread.LooperHandler;

import java.io.File;
import java.util.HashMap;
import java.util.WeakHashMap;

public class WonderImageManager {

    private static final String VIEW_HOLDER = "imageView";
    private static final String BITMAP = "bitmap";
    private static final String URL = "url";
    /**
     * Codes for the two handlers: SHOW_BITMAP goes to the display handler, DECODE_BITMAP to the
     * decode callback.
     */
    private static final byte SHOW_BITMAP = 1;
    private static final byte DECODE_BITMAP = 1;
    private static final int FADE_IN_TIME = 200;
    /**
     * When true, a decoded bitmap fades in over FADE_IN_TIME milliseconds instead of appearing at
     * once.
     */
    private boolean mFadeInBitmap = false;
    private BitmapCacheManager mBitmapCacheManager;
    //资源默认图片id
    private int resId;
    private String mImageCacheDir;
    private DaoManager daoManager;
    //每个视图最近一次请求的url
    private final WeakHashMap<Object, String> mViewUrls = new WeakHashMap<Object, String>();

    public WonderImageManager(int resId, String cacheImageDir, Context context) {
        mBitmapCacheManager = null;
        this.resId = resId;
        mBitmapCacheManager = new BitmapCacheManager(context);
        mImageCacheDir = cacheImageDir;
        daoManager = new DaoManager(context);
    }

    public void release() {
        handler.removeCallbacks(handler.getLooper().getThread());
        mLooperHandler.release();
        daoManager.release();
        mBitmapCacheManager.release();
    }


    public void clearCache() {
        mBitmapCacheManager.clearCache();
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    private void setDefaultBackground(IViewInterface viewInterface, int resId) {
        viewInterface.setImageResource(resId, ScaleType.FIT_XY);
    }

    /**
     * Only ImageView targets work here, since the view is cast; with fading, the default resource
     * becomes the background and the image crossfades from transparent to the bitmap.
     */
    private void setImageBitmap(IViewInterface viewInterface, Bitmap bitmap) {
        ImageView imageView = (ImageView) viewInterface.getView();
        if (imageView != null) {
            BitmapDrawable drawable = new BitmapDrawable(viewInterface.getView().getContext().getResources(), bitmap);
            if (mFadeInBitmap) {

                final TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(android.R.color.transparent),
                        drawable});
                viewInterface.getView().setBackgroundResource(resId);
                viewInterface.setImageDrawable(td);
                td.startTransition(FADE_IN_TIME);
            } else {
                viewInterface.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Built without a looper argument, so it handles messages on the looper of the thread that
     * creates the manager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings({"unchecked"})
            HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
            Bitmap bitmap = (Bitmap) hashMap.get(BITMAP);
            IViewInterface viewInterface = (IViewInterface) hashMap.get(VIEW_HOLDER);
            String url = (String) hashMap.get(URL);
            // If a view asked for url A and then url B, A's bitmap arrives tagged with A, which no
            // longer matches B, and is discarded.
            if (url.equals(mViewUrls.get(viewInterface.getView()))) {
                setImageBitmap(viewInterface, bitmap);
            }
        }

    };

    private void setImage(IViewInterface viewInterface, String url, int resId) {
        // Keyed by the view rather than its holder, since each load wraps the view in a new
        // holder; recording the url first makes any pending result for a previous url fail its
        // check, and weak keys let entries go once a view is collected.
        mViewUrls.put(viewInterface.getView(), url);
        setDefaultBackground(viewInterface, resId);
        // An empty url leaves only the default image.
        if (!Utils.isEmpty(url)) {
            initImage(viewInterface, url);
        }
    }

    private void parseBitmap(IViewInterface viewInterface, String url) {
        String cacheDir = mImageCacheDir;
        new AsyncImageHolder(viewInterface, url).exec(cacheDir);
    }

    /**
     * Carries one download-and-decode request; imageFile is filled in only after the download
     * succeeds, and decoding reads it.
     */
    private class AsyncImageHolder {
        private String url;
        private final IViewInterface viewInterface;
        private File imageFile;

        private HttpHandler handler = new HttpHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // what 0 means success with the downloaded File in obj; decoding is handed to
                    // the LooperHandler instead of running here.
                    case 0:
                        // 下载成功，交给解码线程
                        imageFile = (File) msg.obj;
                        mLooperHandler.sendMessage(DECODE_BITMAP, AsyncImageHolder.this);
                        break;
                    // Any other code is failure; the default is reapplied with the manager's
                    // resId, not the per-call default, and only if the view still wants this url.
                    default:
                        IViewInterface viewInterface = AsyncImageHolder.this.viewInterface;
                        if (url.equals(mViewUrls.get(viewInterface.getView()))) {
                            setDefaultBackground(viewInterface, resId);
                        }
                        break;
                }

            }
        };


        private void exec(String cacheDir) {
            GetImageAsyncTask mListener = TaskFactory.createTask(handler, url, cacheDir, daoManager.getDao(CacheImageDao.class));
            HttpController.getInstance().executeImageTask(mListener);
        }

        private AsyncImageHolder(IViewInterface viewInterface, String url) {
            this.viewInterface = viewInterface;
            this.url = url;
        }

        /**
         * Goes through the cache manager, so a bitmap cached meanwhile under the same key is
         * reused and a fresh decode is stored.
         */
        private Bitmap decode() {
            BaseBitmapDecoder decoder = getBitmapDecoder(viewInterface);
            return mBitmapCacheManager.getBitmap(url, decoder);
        }

        private BaseBitmapDecoder getBitmapDecoder(IViewInterface viewInterface) {
            BaseBitmapDecoder decoder = viewInterface.getBitmapDecoder();
            if (decoder == null) {
                decoder = new ImageFileDecoder();
            }
            // Requires imageFile to be set, so this is only valid after a successful download.
            decoder.setFileLabel(imageFile.getAbsolutePath());
            return decoder;
        }
    }

    private void initImage(IViewInterface viewInterface, String url) {
        // This first lookup may already decode synchronously with the view's decoder, before any
        // download; a null result starts the download path.
        Bitmap bitmap = mBitmapCacheManager.getBitmap(url, viewInterface.getBitmapDecoder());
        if (bitmap == null) {
            //獲取過程中用初始背景
            this.parseBitmap(viewInterface, url);
        } else {
            setImageBitmap(viewInterface, bitmap);
        }

    }


    /**
     * Runs each DECODE_BITMAP request and forwards a non-null bitmap, with its holder and url, to
     * the display handler.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DECODE_BITMAP:
                    AsyncImageHolder asyncImageHolder = (AsyncImageHolder) msg.obj;
                    Bitmap bitmap = asyncImageHolder.decode();
                    // A failed decode posts nothing, so the default image stays.
                    if (bitmap != null) {
                        // 回调到主线程
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put(BITMAP, bitmap);
                        IViewInterface viewInterface = asyncImageHolder.viewInterface;
                        hashMap.put(VIEW_HOLDER, viewInterface);
                        hashMap.put(URL, asyncImageHolder.url);
                        Message message = handler.obtainMessage(SHOW_BITMAP, hashMap);
                        handler.sendMessage(message);
                    }
                    break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    };

    private LooperHandler mLooperHandler = new LooperHandler(callback);

    /*************
     * some api *********************
     ***************/
    public void loadImage(String key, ImageView imageView) {
        loadImage(key, imageView, null, resId);
    }

    public void loadImage(String key, ImageView imageView, ScaleType scaleType) {
        loadImage(key, imageView, null, resId, scaleType);
    }


    public void loadImage(String key, ImageView imageView, int defResId) {
        loadImage(key, imageView, null, defResId);
    }

    public void loadImage(String key, ImageView imageView, BaseBitmapDecoder iBitmapDecoder) {
        loadImage(key, imageView, iBitmapDecoder, resId);
    }

    public void loadImage(String key, ImageView imageView, BaseBitmapDecoder iBitmapDecoder, int defResId) {
        loadImage(key, imageView, iBitmapDecoder, defResId, ScaleType.FIT_XY);
    }

    /**
     * All loadImage overloads land here; a missing decoder becomes an ImageFileDecoder, and
     * setting its key to the url keeps one cache key through lookup and storage.
     */
    public void loadImage(String key, ImageView imageView, BaseBitmapDecoder iBitmapDecoder, int defResId, ScaleType scaleType) {
        ImageViewHolder viewInterface = new ImageViewHolder(imageView);
        viewInterface.setScaleType(scaleType);
        if (iBitmapDecoder == null) {
            iBitmapDecoder = new ImageFileDecoder();
        }
        iBitmapDecoder.setKey(key);
        viewInterface.setBitmapDecoder(iBitmapDecoder);
        setImage(viewInterface, key, defResId);
    }

    /**
     * Uses the manager's default resource and leaves the decoder to the holder, with the download
     * path falling back to an ImageFileDecoder when the holder has none.
     */
    public void setBackgroundImageUrl(ImageView imageView, String url) {
        ImageViewHolder viewInterface = new ImageViewHolder(imageView);
        viewInterface.setType(1);
        setImage(viewInterface, url, resId);
    }
}
