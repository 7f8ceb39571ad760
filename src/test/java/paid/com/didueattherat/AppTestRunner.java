/*
 * Sets up the sandbox class loader: classes under org.apache.http load from the test class path
 * rather than through the sandbox, and so does the test class's nested OwnSandbox class, if it has
 * one.
 */
package paid.com.didueattherat;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as this app's host. The app posts with Apache HttpClient 4.5 from the class path;
 * android-all holds a few older org.apache.http classes of its own, and mixing the two breaks
 * HTTPS, so the sandbox takes that package whole from the class path. Each test class gets a
 * sandbox of its own, as a new process: the app keeps much state in statics.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The builder starts from Robolectric's default configuration, so its own rules stay in
		// force; the trailing dot limits the match to that package and its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass(getTestClass().getName() + "$OwnSandbox")
				.build();
	}
}
