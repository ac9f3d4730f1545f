package com.gallanix.ppmall;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the real Apache HTTP client (android-all holds an old copy of some of its
 * classes) and one backend stand-in shared by every test class of the JVM.
 */
public class PPMallTestRunner extends RobolectricTestRunner {

	public PPMallTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// These packages load outside Robolectric's instrumenting class loader. The real Apache
		// client then wins over android-all's copy, and StubServer's static state is one copy
		// shared by every test class.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("com.gallanix.ppmall.stub.")
				.build();
	}
}
