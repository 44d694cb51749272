/*
 * Supplies the SDK's StreamOpener by passing each URL to Main.openStream.
 */
import com.jalrorel.sdk.android.StreamOpener;

import java.io.InputStream;

final class AssetStreamProvider implements StreamOpener {

	@Override
	public final InputStream openStream(final String url) {
		return Main.openStream(url);
    }
}
