package obvaria.badshah.gurbanishabadsangeet

import java.io.File
import java.io.IOException
import java.net.Socket

// Starts the stand-in network of stubs/ (StubServer.java on 127.0.0.1:443) unless it already answers
object StandInNetwork {
    private var server: Process? = null

    fun start() {
        if (listening()) return
        server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubServer.java")
            .redirectOutput(File("target/stub-server.log")).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
        // 150 tries 200 ms apart give the server about 30 seconds.
        repeat(150) {
            if (listening()) return
            Thread.sleep(200)
        }
        throw IllegalStateException("the stand-in network did not start: see target/stub-server.log")
    }

    fun stop() {
        server?.destroy()
        server?.waitFor()
        server = null
    }

    private fun listening() = try {
        Socket("127.0.0.1", 443).close()
        true
    } catch (e: IOException) {
        false
    }
}
