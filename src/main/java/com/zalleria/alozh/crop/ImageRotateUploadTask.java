package com.zalleria.alozh.crop;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.manager.ImageOrientationManager;
import com.zalleria.alozh.manager.UIRefreshManager;
import com.zalleria.alozh.network.RestApiClient;
import com.zalleria.alozh.util.CommonUtil;
import com.zalleria.alozh.util.CustomLog;

import java.io.File;

/**
 * The background half of a profile photo change. It turns the cropped full-size image upright,
 * shows it as the profile background and uploads it as set_profile_bg, while MainActivity uploads
 * the thumbnail as set_profile_main. The loading overlay waits for both answers, so when this half
 * fails before its upload it counts itself as answered.
 */
public class ImageRotateUploadTask extends AsyncTask<RotateInfo, Void, Bitmap> {
    private File imageFile;

    @Override
    protected Bitmap doInBackground(RotateInfo... params) {
        try {
            RotateInfo info = params[0];
            Bitmap bitmap = ImageOrientationManager.SafeDecodeBitmapFile(info.getPath());
            if (bitmap == null) {
                return null;
            }
            bitmap = ImageOrientationManager.GetRotatedBitmap(bitmap, info.getOrientation());
            imageFile = new File(info.getPath());
            CommonUtil.saveNewImage(bitmap, imageFile);
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (MainActivity._instance == null) {
            return;
        }
        if (bitmap != null) {
            MainActivity._instance.mOriginalImagFile = imageFile;
            CacheManager.GetSharedPreference().setOriginImagePath(imageFile.getPath());
            MainActivity._instance.setProfilePhotoBGBitmap(bitmap);
            UIRefreshManager.refreshReadyMyProfileBGPhoto(bitmap);
            CustomLog.d("aloProfileUpload", "ImageRotateUploadTask set_profile_bg upload start");
            RestApiClient.requestHttpMultipartform(CacheManager.getProtocol("set_profile_bg"), CacheManager.GetSharedPreference().getLoginCredential(), imageFile.getName(), imageFile.getPath(), "set_profile_bg");
        } else {
            // Nothing goes up, so this half is answered here, as ResponseReceiver does for a failed
            // upload.
            CacheManager.responseUploadProfileBG = 1;
            if (CacheManager.responseUploadProfile == 1 && CacheManager.responseUploadProfileBG == 1) {
                MainActivity._instance.loadingLayout.setVisibility(View.GONE);
                CacheManager.responseUploadProfile = -1;
                CacheManager.responseUploadProfileBG = -1;
            }
        }
    }
}
