package com.meltanix.bedding

import java.io.File
import java.io.IOException
import java.net.Socket
import java.net.URI

/**
 * The stand-in YK broker and hubs (stubs/server/YkHub.java) for the tests of the hub's jobs: started
 * once per test run on the port after the API server's, in its own JVM with the classpath of
 * stubs/server/hub-pom.xml (target/hub.cp); its console in target/test-hub-server.log.
 */
object StandInHub {
    /**
     * One above the API port, so 8080 gives 8081.
     */
    private val port = URI(System.getProperty("bedding.server")!!).port + 1
    private val log = File("target/test-hub-server.log")

    fun start() {
        // The API server is started as well, even when the hub already answers.
        StandInApi.start()
        if (answers()) return
        val cp = File("target/hub.cp")
        // The classpath is resolved once with mvn, which must be on the PATH, and then kept.
        // Deleting target/hub.cp makes it resolve again.
        if (!cp.exists()) ProcessBuilder("mvn", "-q", "-B", "-f", "stubs/server/hub-pom.xml", "dependency:build-classpath",
            "-Dmdep.outputFile=${cp.absolutePath}").inheritIO().start().waitFor()
        val hub = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", cp.readText().trim(), "stubs/server/YkHub.java", "$port")
            .redirectErrorStream(true).redirectOutput(log).start()
        Runtime.getRuntime().addShutdownHook(Thread { hub.destroy() })
        val until = System.currentTimeMillis() + 60_000
        while (!answers()) {
            check(System.currentTimeMillis() < until && hub.isAlive) { "the stand-in hub did not start: ${log.readText()}" }
            Thread.sleep(200)
        }
    }

    private fun answers() = try {
        // Always on loopback, whatever host bedding.server names.
        Socket("127.0.0.1", port).close()
        true
    } catch (e: IOException) {
        false
    }

    /** What the hubs have printed so far. */
    fun console() = log.readText()
}
