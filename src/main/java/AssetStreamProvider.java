import com.jalrorel.sdk.android.gl;

import java.io.InputStream;

final class AssetStreamProvider implements gl {

	@Override
	public final InputStream a(final String url) {
		return Main.openStream(url);
    }
}
