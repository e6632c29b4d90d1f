package framework.util;

import framework.Sys;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 图片缓存抽象基类。
 *
 * <p>通过路径字符串缓存已加载的 Image 对象，避免重复 IO。
 */
public abstract class ImageCache {
    /** 路径 → Image 缓存 */
    public Hashtable cache = new Hashtable();

    /**
     * 获取图片。优先从缓存读取，未命中时加载并缓存。
     *
     * @param key 图片路径（不含 /rpg/img/ 前缀）
     * @return Image 对象
     */
    public final Image getImage(String key) {
        Image image;
        // A hit returns the stored object, so repeated calls share one Image.
        if (cache.containsKey(key)) {
            image = (Image) cache.get(key);
        } else {
            // The cache key is the bare key; the "/rpg/img/" prefix is added only for loading.
            image = Utils.loadImageAuto(Sys.imgRoot + key);
            if (!cache.containsKey(key)) {
                cache.put(key, image);
            }
        }
        return image;
    }

    /**
     * 清空缓存。
     */
    public void clear() {
        cache.clear();
    }
}
