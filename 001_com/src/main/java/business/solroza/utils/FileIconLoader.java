/*
 * Sets icons for files and folders on image views. A static table maps lowercase file extensions
 * to level numbers. setIconByName loads a drawable resource and sets that drawable's level from
 * the table, or level 1 for an unknown extension. Existing files at levels 4, 9 and 12 can instead
 * get a thumbnail loaded through Fresco into a SimpleDraweeView, with a placeholder resource shown
 * until it arrives. The loadImage methods use the same Fresco request path for any URI.
 */
package business.solroza.utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import business.solroza.R;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.utils.FormatUtils;

import java.io.File;
import java.util.Hashtable;

public class FileIconLoader {
    /**
     * Width and height pairs; index 0 and index 1 are passed to ResizeOptions as the decode size.
     */
    public static final int[] SMALL_SIZE = new int[]{72, 80};
    public static final int[] LARGE_SIZE = new int[]{120, 120};
    // file extension -> icon level
    public static Hashtable<String, Integer> extensionTypes;

    static {
        extensionTypes = new Hashtable<>();
        // Each group's first put assigns i inline and the following puts reuse it; for example
        // "doc" and "docx" both map to 2, and "xls" and "xlsx" both map to 3.
        int i;
        extensionTypes.put("doc", i = 2);
        extensionTypes.put("docx", i);
        extensionTypes.put("xls", i = 3);
        extensionTypes.put("xlsx", i);
        extensionTypes.put("jpg", i = 4);
        extensionTypes.put("gif", i);
        extensionTypes.put("raw", i);
        extensionTypes.put("bmp", i);
        extensionTypes.put("pcx", i);
        extensionTypes.put("tiff", i);
        extensionTypes.put("jpeg", i);
        extensionTypes.put("tga", i);
        extensionTypes.put("eps", i);
        extensionTypes.put("png", i);
        extensionTypes.put("exif", i);
        extensionTypes.put("fpx", i);
        extensionTypes.put("svg", i);
        extensionTypes.put("cdr", i);
        extensionTypes.put("pcd", i);
        extensionTypes.put("dxf", i);
        extensionTypes.put("ufo", i);
        extensionTypes.put("mp3", i = 5);
        extensionTypes.put("cd", i);
        extensionTypes.put("wave", i);
        extensionTypes.put("aiff", i);
        extensionTypes.put("au", i);
        extensionTypes.put("mpeg", i);
        extensionTypes.put("mpeg-4", i);
        extensionTypes.put("midi", i);
        extensionTypes.put("realAudio", i);
        extensionTypes.put("vqf", i);
        extensionTypes.put("oggvorbis", i);
        extensionTypes.put("amr", i);
        extensionTypes.put("wma", i);
        extensionTypes.put("pdf", i = 6);
        extensionTypes.put("ppt", i = 7);
        extensionTypes.put("pptx", i);
        extensionTypes.put("txt", i = 8);
        extensionTypes.put("log", i);
        extensionTypes.put("java", i);
        extensionTypes.put("c", i);
        extensionTypes.put("cpp", i);
        extensionTypes.put("py", i);
        extensionTypes.put("xml", i);
        extensionTypes.put("json", i);
        extensionTypes.put("wmv", i = 9);
        extensionTypes.put("asf", i);
        extensionTypes.put("rm", i);
        extensionTypes.put("rmvb", i);
        extensionTypes.put("mpg", i);
        // "mpeg" was already put with 5 in the audio group; this later put replaces it, so "mpeg"
        // resolves to 9.
        extensionTypes.put("mpeg", i);
        extensionTypes.put("mpe", i);
        extensionTypes.put("3gp", i);
        extensionTypes.put("mov", i);
        extensionTypes.put("mp4", i);
        extensionTypes.put("m4v", i);
        extensionTypes.put("avi", i);
        extensionTypes.put("dat", i);
        extensionTypes.put("mkv", i);
        extensionTypes.put("flv", i);
        extensionTypes.put("vob", i);
        extensionTypes.put("zip", i = 10);
        extensionTypes.put("rar", i);
        extensionTypes.put("apk", i);
        extensionTypes.put("htm", i = 11);
        extensionTypes.put("html", i);
        extensionTypes.put("php", i);
        extensionTypes.put("jsp", i);
        extensionTypes.put("psd", i = 12);
        extensionTypes.put("ai", i = 13);
    }

    public void setFolderIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.b2_0_folder);
    }

    public void setSharedFolderIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.b2_0_share_folder);
    }



    /**
     * Uses the child file path when it is non-empty and the file path otherwise, then picks the
     * icon from that file's name and existence.
     */
    public void loadIcon(ImageView icon, LocalFileInfo fileInfo) {
        String networkDiskEkpFilePath;
        if (TextUtils.isEmpty(fileInfo.getChildFilePath())) {
            networkDiskEkpFilePath = fileInfo.getFilePath();
        } else {
            networkDiskEkpFilePath = fileInfo.getChildFilePath();
        }
        File file = new File(networkDiskEkpFilePath);
        setFileIcon(icon, file);
    }

    public void setBigFileIconByName(ImageView imageView, String fileName) {
        setIconByName(imageView, fileName, R.drawable.b2_0_big_file_icon);
    }

    public void setFileIcon(ImageView imageView, String fileName) {
        setIconByName(imageView, fileName, R.drawable.b2_0_file_icon);
    }

    /**
     * Chooses the thumbnail placeholder: level 12 (psd) uses the psd image and level 9 (video)
     * uses the video image. Every other case, including images at level 4, keeps the generic file
     * image.
     */
    public void setFileIcon(ImageView icon, File file) {
        String extension = FileUtils.getExtension(file.getName());
        Integer extInteger = extensionTypes.get(extension.toLowerCase());
        int fallbackResID = R.drawable.b2_0_file_img;

        if ((extInteger != null) && (extInteger == 12)) {
            fallbackResID = R.drawable.b2_0_file_psd;
        } else {
            if ((extInteger != null) && (extInteger == 9)) {
                fallbackResID = R.drawable.b2_0_file_vedio;
            } else {
                if ((extInteger != null) && (extInteger == 4)) {
                }
            }
        }

        int defaultFileIcon = R.drawable.b2_0_file_icon;

        setFileIconWithFallback(icon, file, defaultFileIcon, fallbackResID);
    }

    /**
     * There are three outcomes. An unknown extension gets the default icon with level 1. A file
     * that exists and is at level 4, 9 or 12 gets a thumbnail with fallbackResId as its
     * placeholder. Anything else gets the default icon at its table level. For example, an
     * existing "clip.mp4" loads a thumbnail, while a missing one gets the default icon at level 9.
     */
    public void setFileIconWithFallback(ImageView imageView, File file,
                                         int defaultFileIconResId, int fallbackResId) {
        String extension = FileUtils.getExtension(file.getName());
        Integer extInteger = extensionTypes.get(extension.toLowerCase());
        if (extInteger == null) {
            setIconByName(imageView, file.getName(), defaultFileIconResId);
        } else if (file.exists() && (
                extInteger == 4 ||
                        extInteger == 12 ||
                        extInteger == 9)) {
            // images, psd and video files get a thumbnail
            setFileIconWithDefault(imageView, file, fallbackResId);
        } else {
            setIconByName(imageView, file.getName(), defaultFileIconResId);
        }
    }

    /**
     * setImageResource must come first so that getDrawable returns the drawable just loaded, whose
     * level is then set. For example, "report.PDF" is lowercased to "pdf" and gets level 6, and
     * "notes.xyz" gets level 1.
     */
    public void setIconByName(ImageView imageView, String name, int id) {
        String extension = FileUtils.getExtension(name);

        Integer extInteger = extensionTypes.get(extension.toLowerCase());
        imageView.setImageResource(id);
        if (extInteger == null) {
            imageView.getDrawable().setLevel(1);
        } else {
            imageView.getDrawable().setLevel(extInteger);
        }
    }

    public void setFileIconWithDefault(ImageView imageView, File file, int defaultResId) {
        loadFileThumbnail(imageView, file, defaultResId, SMALL_SIZE, false);
    }

    public void loadFileThumbnail(ImageView imageView, File file, int defaultResId, int[] size, boolean force) {
        if (!(imageView instanceof com.facebook.drawee.view.SimpleDraweeView) || (file == null || !file.isFile())) {
            imageView.setImageDrawable(FormatUtils.getDrawableRes(defaultResId));
            return;
        }
        SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
        String tag = "file://" + file.getAbsolutePath();
        Uri uri = Uri.parse(tag);
        imageView.setTag(tag);
        if (force) {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri);
        }
        ResizeOptions resizeOptions = new ResizeOptions(size[0], size[1]);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(resizeOptions)
                .build();

        com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setControllerListener(new TagSettingListener(draweeView, tag))
                .build();
        draweeView.getHierarchy()
                .setPlaceholderImage(defaultResId);
        draweeView.setController(controller);
    }

    /**
     * Works like loadFileThumbnail but takes the URI string directly. When the view is not a
     * SimpleDraweeView or the tag is empty, it returns without changing the view and sets no
     * default image.
     */
    public void loadImage(ImageView imageView, String tag, int defaultResId, int[] size, boolean force) {
        if (!(imageView instanceof com.facebook.drawee.view.SimpleDraweeView) || TextUtils.isEmpty(tag))
            return;
        SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
        Uri uri = Uri.parse(tag);
        imageView.setTag(tag);
        if (force) {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri);
        }
        ResizeOptions resizeOptions = new ResizeOptions(size[0], size[1]);

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(resizeOptions)
                .build();

        com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setControllerListener(new TagSettingListener(draweeView, tag))
                .build();
        draweeView.getHierarchy()
                .setPlaceholderImage(defaultResId);
        draweeView.setController(controller);
    }


    /**
     * Casts without a check, so a view that is not a SimpleDraweeView throws ClassCastException;
     * this variant sets no resize, tag or listener.
     */
    public void loadImage(ImageView imageView, Uri uri, int defaultResId) {
        SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .build();
        com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .build();
        draweeView.getHierarchy()
                .setPlaceholderImage(defaultResId);
        draweeView.setController(controller);
    }

    // sets the view's tag again once the final image is shown
    private static class TagSettingListener extends BaseControllerListener<ImageInfo> {
        private com.facebook.drawee.view.GenericDraweeView view;
        private String tag;

        /**
         * Once the final image is set, writes back the tag the request was built with.
         */
        public TagSettingListener(com.facebook.drawee.view.GenericDraweeView draweeView, String tag) {
            view = draweeView;
            this.tag = tag;
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            super.onFinalImageSet(id, imageInfo, anim);
            view.setTag(tag);
        }
    }
}
