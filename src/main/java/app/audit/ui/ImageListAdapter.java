/*
 * RecyclerView adapter that lists names and shows an image icon for names containing an image
 * extension; tapping the icon downloads the matching URL and shows the picture in a dialog. items
 * and urls are parallel lists read at the same adapter position. The click handler creates the
 * shared progressDialog. ImageDownloadTask then shows it, fetches and decodes the bitmap off the
 * main thread, and dismisses it when done.
 */
package app.audit.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AppHelper;

import io.mytag.mytagio.dev.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<String> items;
    public Context context;

    /**
     * Created anew on each icon tap just before the task runs; the task's onPreExecute shows it,
     * so it must exist before execute is called.
     */
    public ProgressDialog progressDialog;

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            Context context = itemView.getContext();
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/Montserrat-SemiBold.ttf");

            this.nameText.setTypeface(typeface);
            this.imageView = (ImageView) itemView.findViewById(R.id.image1);
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without connectivity a warning toast is shown instead. Taps on rows whose
                    // name lacks an image extension return at once.
                    if (AppHelper.isInternetAvailable(ImageListAdapter.this.context)) {
                        if (!ownerAdapter().items.get(getAdapterPosition()).contains(".jpeg") && !ownerAdapter().items.get(getAdapterPosition()).contains(".jpg") && !ownerAdapter().items.get(getAdapterPosition()).contains(".png")) {
                            return;
                        }
                        ImageListAdapter adapter = ownerAdapter();
                        // The URL is taken from urls at the same position as the name in items, so
                        // both lists must stay aligned and of equal length.
                        String imageUrl = adapter.urls.get(getAdapterPosition());
                        adapter.progressDialog = new ProgressDialog(adapter.context);
                        adapter.progressDialog.setIndeterminate(true);
                        adapter.progressDialog.setProgressStyle(0);
                        adapter.progressDialog.setTitle(adapter.context.getResources().getString(R.string.fetching_id));
                        adapter.progressDialog.setMessage(adapter.context.getResources().getString(R.string.fetching_id_msg));
                        URL url = null;
                        // A malformed URL is logged and the tap ends before any dialog is shown.
                        try {
                            url = new URL(imageUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            return;
                        }
                        new ImageDownloadTask().execute(new URL[]{url});
                        return;
                    }
                    Toast.makeText(ImageListAdapter.this.context, ImageListAdapter.this.context.getResources().getString(R.string.fetching_id_warning), Toast.LENGTH_SHORT).show();
                }

                final ImageListAdapter ownerAdapter() {
                    return ImageListAdapter.this;

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Parallel to items: urls.get(i) is the download address for items.get(i).
     */
    public List<String> urls;

    public ImageListAdapter(List<String> items, List<String> urls, Context context2) {
        this.items = items;
        this.urls = urls;
        this.context = context2;


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageViewHolder) holder).nameText.setText(this.items.get(position));
        // A substring test rather than a suffix test: "gate.png" and "a.jpg.txt" both show the
        // icon, while "notes.pdf" hides it.
        if (this.items.get(position).contains(".jpeg") || items.get(position).contains(".jpg") || items.get(position).contains(".png")) {
            ((ImageViewHolder) holder).imageView.setVisibility(View.VISIBLE);
            return;
        }

        ((ImageViewHolder) holder).imageView.setVisibility(View.GONE);



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent for layout params but with attachToRoot false, because
        // RecyclerView attaches the row view itself.
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.information, parent, false));
    }

    /**
     * Raw AsyncTask: it takes a URL array and returns either a Bitmap or null as an Object.
     */
    public class ImageDownloadTask extends AsyncTask {
        public ImageDownloadTask() {
        }

        @Override
        public Object doInBackground(Object[] objects) {
            URL url = ((URL[]) objects)[0];
            Bitmap bitmap = null;
            HttpURLConnection urlConnection = null;
            try {
                // An IOException leaves bitmap null; the connection is disconnected after either
                // outcome.
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(urlConnection.getInputStream()));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable th) {
                urlConnection.disconnect();
                throw th;
            }
            urlConnection.disconnect();
            return bitmap;
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground, so the spinner appears before the
            // network call begins.
            ImageListAdapter.this.progressDialog.show();
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap b = (Bitmap) o;
            ImageListAdapter.this.progressDialog.dismiss();
            // A null bitmap, from a failed download or undecodable data, only closes the spinner
            // and shows no message.
            if (b != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageListAdapter.this.context);
                View dialogView = LayoutInflater.from(ImageListAdapter.this.context).inflate(R.layout.image_dialog_box, null);
                builder.setView(dialogView);
                ((ImageView) dialogView.findViewById(R.id.image)).setImageBitmap(b);
                builder.show();
            }
        }
    }
}
