/*
 * Abstract InputStream adding nothing; concrete subclasses must implement read().
 */
package app.io;

import java.io.InputStream;

public abstract class StreamBase extends InputStream {}
