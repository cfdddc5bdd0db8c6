/*
 * Serializable record of one image's id, full and thumbnail paths, and a selection flag that
 * starts false.
 */
package com.e23.jnyessw.imgstool;

import java.io.Serializable;

public class ImageItem implements Serializable {
	
	/**图片id*/
	public String imageId;
	
	/**图片路径*/
	public String imagePath;
	
	/**缩略图路径*/
	public String thumbnailPath;
	
	/**选中图片*/
	public boolean isSelected = false;
	
}
