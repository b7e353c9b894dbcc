package com.miralio.helpers;

/**
 * Kept as a field by AveActivity and BaseFragment; the downloads themselves are made by
 * ImageManager.
 */
public class FileDownloader {
}
