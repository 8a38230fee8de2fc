/*
 * Decrypts an AES-encrypted file from the app's external documents directory, using a key kept as
 * Base64 in preferences. It writes the plaintext to tempo.json in internal storage, then reads it
 * back as one string and passes it, with the generation tag, to the listener. startExtracting must
 * run first, since it sets the directory, the generation and the fixed file name that
 * decryptEncryptedFile uses. All of this runs on the calling thread, and exceptions from reading,
 * decrypting or writing reach the caller.
 */
package obvaria.badshah.gurbanishabadsangeet.stringExtractor

import android.content.Context
import android.os.Environment
import android.util.Base64
import android.util.Log
import com.pixplicity.easyprefs.library.Prefs
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import obvaria.badshah.gurbanishabadsangeet.interfaces.StingBuilderListener

class JsonExtractor(private val mContext: Context, private var stringBuilderListener: StingBuilderListener) {

    private var relativePath: String = ""
    private var fileName = ""
    private var generation = ""

    fun startExtracting(generation: String) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the !! then
        // throws NullPointerException.
        relativePath =
            mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
        this.generation = generation
        fileName = "Meta$$%3001%**lassan((((Data)))).acc"
        decryptEncryptedFile()
    }

    @Throws(Exception::class)
    fun readFile(filePath: String): ByteArray {
        val f = File(filePath)
        val content = f.readBytes()
        val inputStream = BufferedInputStream(FileInputStream(f))
        inputStream.read(content)
        inputStream.close()

        return content
    }

    private fun getSecretKey(): SecretKey {
        // The stored value must be Base64 with no line breaks, and its decoded length sets the AES
        // key size, for example 16 bytes for AES-128.
        val decodedKey = Base64.decode(Prefs.getString("specialKey", ""), Base64.NO_WRAP)
       return SecretKeySpec(decodedKey, 0, decodedKey.size, "AES")
    }

    @Throws(Exception::class)
    fun decrypt(yourKey: SecretKey, fileData: ByteArray): ByteArray {
        // "BC" requests the provider by name, so getInstance throws NoSuchProviderException if
        // none is registered under it; the IV array is blockSize long, which is 16 bytes for AES.
        val cipher = Cipher.getInstance("AES", "BC")
        val blockSize = cipher.blockSize
        val ivParameters = ByteArray(blockSize)
        val paramSpec = IvParameterSpec(ivParameters)
        cipher.init(Cipher.DECRYPT_MODE, yourKey, paramSpec)

        return cipher.doFinal(fileData)
    }

    private fun decryptEncryptedFile() {
        if (fileName.isNotEmpty()) {
            val encryptedData = readFile(relativePath + "/" + fileName)
            val decryptedData = decrypt(getSecretKey(), encryptedData)
            val finalFile = mContext.filesDir.absolutePath + "/tempo.json"
            saveFile(decryptedData, finalFile)

        } else {
            // Reached only if fileName is empty; this branch just logs and the listener is never
            // called.
            Log.e("BADSHAH", "JSON Extractor else case working")
        }
    }

    @Throws(Exception::class)
    fun saveFile(fileData: ByteArray, path: String) {
        val f = File(path)
        val bos = BufferedOutputStream(FileOutputStream(f, false))
        bos.write(fileData)
        bos.flush()
        bos.close()
        Log.e("BADSHAH", "Decrypted file saved. and path:$path")

        val fIn = FileInputStream(f)
        val isr = InputStreamReader(fIn)
        val bufferedReader = BufferedReader(isr)
        val sb = StringBuilder()
        var line: String?
        while (bufferedReader.readLine().also { line = it } != null) {
            sb.append(line)
        }

        // Delivers the full decrypted text with the generation given to startExtracting.
        stringBuilderListener.onBuildingString(sb.toString(), generation)
    }

}
