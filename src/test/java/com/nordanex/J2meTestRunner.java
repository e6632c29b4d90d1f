package com.nordanex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that also loads the app's javax.microedition classes inside its sandbox.
 * Robolectric never loads a "javax." class there, so the porting layer would otherwise be loaded
 * outside it, against the plain android-all jar (no natives, no shadows) and a second copy of
 * every app class it names. Android's own javax.microedition.khronos stays outside.
 */
public class J2meTestRunner extends RobolectricTestRunner {
	public J2meTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
				b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
						|| super.shouldAcquire(name);
			}

			// Robolectric reuses a sandbox for an equal configuration: never one made without this.
			@Override
			public boolean equals(Object o) {
				return o == this;
			}

			@Override
			public int hashCode() {
				return System.identityHashCode(this);
			}
		};
	}
}
