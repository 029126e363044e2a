package jp.jalrito.memories.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host's part: android-all carries a few classes of the platform's Apache HTTP client, among
 * them SSLSocketFactory, which do not fit httpclient 4.5's and stop its HTTPS. As on a device, the
 * client is one library: its package comes from the class path, where httpclient stands first.
 * Every test runs with it, as the engine stand-in loads into one sandbox only.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
	}
}
