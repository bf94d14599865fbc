package au.gov.pelvedex.transport.speedadviser.app.obb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The service that fetches this app's expansion file, run by the downloader library for the
 * Download page.
 */
public class ObbDownloaderService extends DownloaderService {
}
