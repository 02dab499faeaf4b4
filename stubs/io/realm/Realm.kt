// Stand-in for Realm Java (io.realm), whose Android native library and bytecode transformer do not
// run on the JVM. Only the members the app calls. The records live as JSON, one zip entry per model
// class ("Category.json"), in a copy of the bundled asset that the first open puts in the files folder.
package io.realm

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

class Realm private constructor() {
    companion object {
        private var context: Context? = null
        private var configuration: RealmConfiguration? = null

        @JvmStatic
        fun init(context: Context) {
            this.context = context.applicationContext
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            this.configuration = configuration
        }

        private fun file(): File {
            val context = context ?: throw IllegalStateException("Call Realm.init(Context) first")
            val assetFile = configuration?.assetFile ?: throw IllegalStateException("No default configuration with an asset file")
            val file = File(context.filesDir, assetFile)
            if (!file.exists()) {
                context.assets.open(assetFile).use { input -> file.outputStream().use { input.copyTo(it) } }
            }
            return file
        }

        private fun readEntries(): LinkedHashMap<String, String> {
            val entries = LinkedHashMap<String, String>()
            ZipFile(file()).use { zip ->
                for (entry in zip.entries()) {
                    entries[entry.name] = zip.getInputStream(entry).bufferedReader().readText()
                }
            }
            return entries
        }

        internal fun fields(type: Class<*>): List<Field> =
                type.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.onEach { it.isAccessible = true }

        internal fun <T : RealmObject> findAll(type: Class<T>): ArrayList<T> {
            val records = JSONArray(readEntries()[type.simpleName + ".json"] ?: "[]")
            val fields = fields(type)
            val result = ArrayList<T>()
            for (i in 0 until records.length()) {
                val record = records.getJSONObject(i)
                // Each call builds new unmanaged objects, so changing one alters nothing stored
                // until save; Realm's results are live.
                val obj = type.getDeclaredConstructor().newInstance()
                for (field in fields) {
                    if (record.isNull(field.name)) continue
                    val value = record.get(field.name)
                    // Long, Int and String fields are converted; any other field takes the parsed
                    // JSON value as it is.
                    field.set(obj, when (field.type) {
                        java.lang.Long.TYPE, java.lang.Long::class.java -> (value as Number).toLong()
                        Integer.TYPE, Integer::class.java -> (value as Number).toInt()
                        String::class.java -> value.toString()
                        else -> value
                    })
                }
                result.add(obj)
            }
            return result
        }

        /** Writes the object in place of the record with the same id, or adds it. */
        internal fun save(obj: RealmObject) {
            val entries = readEntries()
            val name = obj.javaClass.simpleName + ".json"
            val records = JSONArray(entries[name] ?: "[]")
            val record = JSONObject()
            for (field in fields(obj.javaClass)) {
                record.put(field.name, field.get(obj) ?: JSONObject.NULL)
            }
            val index = (0 until records.length()).firstOrNull { records.getJSONObject(it).optLong("id") == record.optLong("id") }
            records.put(index ?: records.length(), record)
            entries[name] = records.toString()
            // Writes at once, outside any transaction, by rewriting the whole zip with every
            // entry; Realm would require a write transaction.
            ZipOutputStream(file().outputStream()).use { zip ->
                for ((entryName, text) in entries) {
                    zip.putNextEntry(ZipEntry(entryName))
                    zip.write(text.toByteArray())
                    zip.closeEntry()
                }
            }
        }
    }
}
