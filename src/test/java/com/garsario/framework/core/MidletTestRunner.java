package com.garsario.framework.core;

import java.util.ArrayList;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the J2ME layer (javax.microedition, in stubs/) loaded inside the
 * Android sandbox like the app's own classes: Robolectric leaves javax.* to the outer class
 * loader, where android.* is not the sandbox's. Each test class gets a sandbox of its own, so that
 * the game's static state starts fresh, as at an app start.
 */
public class MidletTestRunner extends RobolectricTestRunner {

	public MidletTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from Robolectric's default configuration for this test.
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		// a name no class has, which only makes this class's configuration, and so its sandbox, its own
		b.doNotAcquireClass("sandbox.of." + getTestClass().getJavaClass().getName());
		return new J2meConfiguration(b);
	}

	private static class J2meConfiguration extends InstrumentationConfiguration {
		J2meConfiguration(InstrumentationConfiguration.Builder b) {
			// Copies every setting of the builder, so only shouldAcquire differs from the default.
			super(b.classNameTranslations, b.interceptedMethods, new ArrayList<>(b.instrumentedPackages),
					new ArrayList<>(b.instrumentedClasses), b.classesToNotAcquire, b.packagesToNotAcquire,
					b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			// Classes under javax.microedition are loaded inside the sandbox, so they link against
			// the sandbox's android.* classes.
			return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
		}
	}
}
