package com.valviria.fx.fotoxpresslib;

/**
 * One photo of the album grid.
 */
public class FotoData {
	public String filePath;
	public Long fileId;
}
