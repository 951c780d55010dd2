package com.priverel.youxianwang.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

public class PictureUtil {

    /**
     * @param activity
     * @param iscrop    是否裁切
     * @param iscompose 是否压缩
     */
    public static void takePhoto(Activity activity, boolean iscrop, boolean iscompose) {
        // Always single shot with exactly one image. Crop, when enabled, is square and draggable.
        // Compression skips files under 100 KB.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())//图片
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .selectionMode(1)// 单选
                .previewImage(true)// 是否可预览图片 true or false 
                .isCamera(true)// 是否显示拍照按钮 true or false 
                .enableCrop(iscrop)// 是否裁剪 true or false 
                .compress(iscompose)// 是否压缩 true or false 
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度 
                .withAspectRatio(1, 1)// int 裁剪比例 1:1
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false 
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false 
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false 
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false 
                .previewEggs(false)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .minimumCompressSize(100)// 小于100kb的图片不压缩 
                .forResult(188);//结果回调 onActivityResult code 
    }
    /**
     * @param activity
     * @param crop      是否裁切
     * @param compose   是否压缩
     * @param maxnum    最大选择数量，为1时单选，否则多选
     * @param isCamera  是否带相机
     */
    public static void getAlbum(Activity activity, boolean crop, boolean compose, int maxnum, boolean isCamera) {

        // A maxnum of 1 gives single mode, any other value gives multi mode. A maxnum below 1
        // still requires at least one pick, because the minimum is fixed at 1.
        PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())//图片
                .maxSelectNum(maxnum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(maxnum == 1 ? 1 : 2)// 1单选 or 2多选
                .previewImage(false)// 是否可预览图片
                .isCamera(isCamera)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(crop)// 是否裁剪
                .compress(compose)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(1, 1)// int 裁剪比例 1:1
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(188);//结果回调onActivityResult code
    }

}
