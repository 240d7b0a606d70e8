package com.valviria.fx.fotoxpresslib;

import java.io.Serializable;

/**
 * The album handed between screens as the "album_data" extra.
 */
public class AlbumData implements Serializable {
	public String completeFilePath;
	public String basePath;
	public String albumPreview;
	public String albumAccessCode;
}
