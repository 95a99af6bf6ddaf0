package com.alsabex.selfcare.config;

/**
 * Build flavor and variant flags.
 */
public final class BuildFlags {

    /*
     * Local development build
     */
    private static final boolean devBuild = true;

    /*
     * The build type is debug
     */
    private static final boolean debugBuild = "release".equals("debug");

    /*
     * The build type is quality assurance (QA)
     */
    private static final boolean qaBuild = "release".equals("qa");

    /*
     * The build type is staging
     */
    private static final boolean stagingBuild = "release".equals("staging");

    /**
     * Set for debug or QA builds.
     */
    public static final boolean verboseLogging = debugBuild || qaBuild;

    /**
     * Set for debug or QA builds.
     */
    public static final boolean debugTools = debugBuild || qaBuild;

    /**
     * Enables debug logging; set for debug or QA builds.
     */
    public static final boolean traceLogging = debugBuild || qaBuild;

    /**
     * Set for local development builds.
     */
    public static final boolean devEnabled = devBuild;

    /**
     * Set for local development, staging or QA builds.
     */
    public static final boolean nonProdEnabled = devBuild || stagingBuild || qaBuild;

    /**
     * Set for local development builds.
     */
    public static final boolean internalEnabled = devBuild;

    /*
     * Set for debug builds.
     */
    public static final boolean debugOnly = debugBuild;

    /**
     * Flag for QA or Staging builds
     */
    public static final boolean qaOrStagingBuild = qaBuild || stagingBuild;

    /**
     * Flag for a Debug build
     */
    public static final boolean debugMode = debugBuild;

    /**
     * Local build configuration; forces the production server and selects
     * the build-specific keys and hosts.
     */
    public static final boolean localBuild = devBuild;

    /*
     * Set for debug or QA builds.
     */
    public static final boolean testBuild = debugBuild || qaBuild;
}
