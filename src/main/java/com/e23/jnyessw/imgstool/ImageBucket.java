/*
 * Holds one folder's images; count starts at zero and isn't derived from imageList.
 */
package com.e23.jnyessw.imgstool;

import java.util.List;

public class ImageBucket {
	/**文件夹名称*/
	public String bucketName;
	
	/**图片*/
	public List<ImageItem> imageList;
	
	/**数量*/
	public int count = 0;
}
