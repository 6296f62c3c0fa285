/*
 * Optional callbacks: by default each does nothing, and doInBackground returns null.
 */
package blog.rishabh.coroutinesretrofitdemo

interface ServiceListener {
    fun onPreExecute() {}
    fun onPostExecute(result: Any?) {}
    fun doInBackground(input: Any): Any? {
        return null
    }

}
