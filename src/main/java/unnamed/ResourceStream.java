package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads a resource stream as it is.
 */
public final class ResourceStream extends DataInputStream {

	public ResourceStream(InputStream in) {
		super(in);
	}
}
