package com.alsabex.selfcare.tools;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the replacement operator server loaded outside the sandboxes, so that
 * one server on the app's fixed port serves every test class. Each test gets a sandbox of its own:
 * the app keeps singletons in static fields (preferences bound to the Application, controllers),
 * which a real process never sees twice, so no test may inherit another's.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("operatorserver")
                .addInstrumentedPackage("sandbox.of." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
