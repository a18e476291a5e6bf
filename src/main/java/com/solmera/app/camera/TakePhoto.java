/*
 * Lets an Activity take a photo with the camera or pick one from the gallery through one shared
 * TakePhoto instance. openCamera and choosePhoto store the context and listener, register the
 * instance on EventBus, check runtime permissions and then launch the activity or ask for the
 * permissions. Activity results come back as TakephotoResult events, which phototResult turns into
 * a compressed JPEG path or an error for the listener, unregistering from EventBus on most
 * finished paths. Because context_g and takephotoListener are shared fields, each open call
 * replaces what the previous call set, and one of the open methods must run before a result
 * arrives.
 */
package com.solmera.app.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.bingoogolapple.photopicker.util.BGAPhotoHelper;
import cn.bingoogolapple.photopicker.util.BGAPhotoPickerUtil;

import com.pelnora.bizapp.R;
import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.eventBean.TakephotoResult;
import com.solmera.app.paySDK.GlobalVars;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class TakePhoto {

    /**
     * Activity request codes; the permission codes below reuse the values 1 and 2, but they go to
     * requestPermissions rather than startActivityForResult.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 0x0001;
    private static final int REQUEST_CODE_TAKE_PHOTO = 0x0002;
    private static final int REQUEST_CODE_CROP = 0x0003;
    private static final int REQUEST_CODE_PERMISSION_CHOOSE_PHOTO = 0x0001;
    private static final int REQUEST_CODE_PERMISSION_TAKE_PHOTO = 0x0002;

    private BGAPhotoHelper mPhotoHelper = null;
    private Context context_g = null;
    private TakephotoListener takephotoListener = null;
    private static TakePhoto instance = null;

    /**
     * Lazily creates the one shared instance, locking on GlobalVars.class for the second null
     * check.
     */
    public static TakePhoto sharedInstance() {
        if (instance == null) {
            synchronized (GlobalVars.class) {
                if (instance == null) {
                    instance = new TakePhoto();
                }
            }
        }
        return instance;
    }

    public TakePhoto() {
        // The camera helper writes into ChannelTakePhotos under external storage, and
        // compressImage writes its output to the same directory.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "ChannelTakePhotos");
        mPhotoHelper = new BGAPhotoHelper(takePhotoDir);
        WXLogUtils.d("---- mPhotoHelper address: "+mPhotoHelper.toString());
    }
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_TAKE_PHOTO)
    public void openCamera(Context context,TakephotoListener listener){
        // The context must be an Activity, because it is cast below to launch the intent and to
        // show messages on the UI thread.
        this.context_g = context;
        // The isRegistered guard keeps repeated calls from registering twice, including after a
        // failed result left the instance registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Activity activity = (Activity) context_g;
        //set listener
        takephotoListener = listener;
        String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE
        };
        // When any permission is missing, only the request is made and no camera intent starts on
        // this call.
        if (EasyPermissions.hasPermissions(context_g, perms)) {
            try {
                activity.startActivityForResult(mPhotoHelper.getTakePhotoIntent(), REQUEST_CODE_TAKE_PHOTO);
            } catch (Exception e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BGAPhotoPickerUtil.show(R.string.bga_pp_not_support_take_photo);
                    }
                });
            }
        } else {
            EasyPermissions.requestPermissions(activity, "请开起手机存储、相机和手机信息（设备信息）权限，以正常使用拍照功能",REQUEST_CODE_PERMISSION_TAKE_PHOTO  , perms);
        }
    }
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_CHOOSE_PHOTO)
    public void choosePhoto(Context context,TakephotoListener listener) {
        this.context_g = context;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Activity activity = (Activity) context_g;
        //set listener
        takephotoListener = listener;
        String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        // Without every permission, only the request is made and the gallery is not opened on this
        // call.
        if (EasyPermissions.hasPermissions(context_g, perms)) {
            // 跳转到选择图片界面
            activity.startActivityForResult(mPhotoHelper.getChooseSystemGalleryIntent(), REQUEST_CODE_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(activity, "请开起存储空间权限和手机信息（设备信息）权限，以正常使用",REQUEST_CODE_PERMISSION_CHOOSE_PHOTO,perms);
        }
    }
    //接收异步消息
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(TakephotoResult result) {
        WXLogUtils.d("TakephotoResult: " + result.toString());
        phototResult(result.getRequestCode(),result.getResultCode(),result.getData());
    }
    /**
     * Only the choose, camera and crop codes are handled; an OK result with any other code does
     * nothing. Any result that is not OK sends the cancel message to the listener, but only a
     * cancelled crop unregisters from EventBus here.
     */
    public void phototResult(int requestCode, int resultCode, Intent data){
        final Activity activity = (Activity) context_g;

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                try {
                    // The gallery result's Uri is turned into a file path; a failure here or in
                    // compression lands in the catch below.
                    String path = BGAPhotoHelper.getFilePathFromUri(data.getData());
                    WXLogUtils.d("takephoto origin path: "+ path);
                    // Compression runs only when a listener is set, since its output path would go
                    // nowhere otherwise.
                    if(takephotoListener != null){
                        path = compressImage(path);
                        WXLogUtils.d("takephoto compressImage " + path);
                        takephotoListener.success(path);
                    }
                    // Skipped when an exception is thrown, so the instance stays registered after
                    // a failure.
                    EventBus.getDefault().unregister(this);
                } catch (Exception e) {
                    mPhotoHelper.deleteCropFile();

                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BGAPhotoPickerUtil.show(R.string.bga_pp_not_support_crop);
                        }
                    });
                }
            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                try {
                    String path = mPhotoHelper.getCameraFilePath();
                    WXLogUtils.d("takephoto origin path: "+ path);
                    if(takephotoListener != null){

                            takephotoListener.success(compressImage(path));

                    }
                    EventBus.getDefault().unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure both the captured and crop files are deleted so no partial output
                    // stays in the photo directory.
                    mPhotoHelper.deleteCameraFile();
                    mPhotoHelper.deleteCropFile();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BGAPhotoPickerUtil.show(R.string.bga_pp_not_support_crop);
                        }
                    });
                }
            } else if (requestCode == REQUEST_CODE_CROP) {
                WXLogUtils.d("---- mPhotoHelper address: "+mPhotoHelper.toString());
                mPhotoHelper.deleteCameraFile();// 因为是裁剪后的图片 所以要删除原图
                // The crop path is passed on as is, without going through compressImage.
                String croppath =  mPhotoHelper.getCropFilePath();
                    WXLogUtils.d("takephoto croppath: "+ croppath);
                    if(takephotoListener != null){
                        takephotoListener.success(croppath);
                    }

                EventBus.getDefault().unregister(this);
            }
        } else {
            if (requestCode == REQUEST_CODE_CROP) {
                mPhotoHelper.deleteCameraFile();// 因为取消裁剪 所以删除照相的图片
                mPhotoHelper.deleteCropFile();// 因为取消裁剪 所以删除裁剪的图片

                EventBus.getDefault().unregister(this);
            }
            if(takephotoListener != null){
                takephotoListener.error("拍照取消");
            }
        }
    }
    /**
     * Decodes twice. The first pass only fills outWidth and outHeight, and the second decodes
     * subsampled pixels. The output is a JPEG at quality 30 in a new temp file; when that file
     * cannot be created or written it throws, and the caller shows its failure message.
     */
    public String compressImage(String filepath){
        int quality = 30;
        WXLogUtils.d("拍照图片地址：" + filepath);
// 1. Decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        WXLogUtils.d("拍照图片地址3：" + filepath);
        BitmapFactory.decodeFile(filepath, options);
// Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 600, 800);
        options.inJustDecodeBounds = false;
        WXLogUtils.d("拍照图片地址2：" + filepath);
        Bitmap bitmap = BitmapFactory.decodeFile(filepath,options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        File captureFile = null;
        try {
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "ChannelTakePhotos");
            SimpleDateFormat PHOTO_NAME_POSTFIX_SDF = new SimpleDateFormat("yyyy-MM-dd_HH-mm_ss", Locale.getDefault());
            //用系统时间作为压缩后照片文件名的标记
            captureFile = File.createTempFile("compress_" + PHOTO_NAME_POSTFIX_SDF.format(new Date()), ".jpg", takePhotoDir);
            FileOutputStream fos = new FileOutputStream(captureFile);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        // Reaching this line means createTempFile succeeded, so the absolute path is returned; the
        // empty-string branch is never taken.
        return captureFile != null ? captureFile.getAbsolutePath() : "";
    }

    /**
     * Returns 1 when both sides fit, including when the bounds decode failed and left outWidth and
     * outHeight at -1. Example: 4000 wide by 3000 high gives heightRatio round(3000/800)=4 and
     * widthRatio round(4000/600)=7, so 4 is used, about 1000 by 750. BitmapFactory rounds a factor
     * that is not a power of two down to one, so a result of 5 decodes like 4.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        try {
            final int height = options.outHeight;
            final int width = options.outWidth;

            if (height > reqHeight || width > reqWidth) {
// Calculate ratios of height and width to requested height and width
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
// 取较小的比率，保证最终的图像的高度和宽度大于等于所要求的高度和宽度。
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inSampleSize;
    }
}
