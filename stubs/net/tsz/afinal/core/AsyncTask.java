// Stand-in for afinal 0.5.x (net.tsz.afinal.core.AsyncTask), afinal's own copy of Android's
// AsyncTask: work in doInBackground on a worker thread, result handed to onPostExecute on the main
// thread. The platform class has the same members and semantics, so this simply extends it.
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
