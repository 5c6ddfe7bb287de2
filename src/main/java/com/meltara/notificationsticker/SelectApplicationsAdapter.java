/*
 * Fills a list view with one row per OneApp in the apps list. Each row shows the app's icon,
 * label, package name and selected flag. Rows are recycled through a ViewHolder stored in the
 * row's tag. Each bind starts an ImageDownloaderTask that loads the icon off the main thread. The
 * image view's own tag holds the package name; the task records it at start and checks it again
 * when it finishes, so a late icon for a recycled row is dropped. Rows stay disabled until
 * SetLoaded is called.
 */
package com.meltara.notificationsticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SelectApplicationsAdapter extends BaseAdapter {

	/**
	 * Child views are looked up once per inflated row and kept as the row's tag, so recycled rows
	 * skip findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView packagenameView;
		CheckBox isselectedView;
	}

	private Context context;
	private LayoutInflater inflater;
	ArrayList<OneApp> apps;
	/**
	 * Returned by isEnabled, so no row accepts clicks until SetLoaded sets it.
	 */
	private boolean loaded;
	private int itemresource;

	public SelectApplicationsAdapter(Context ctx, ArrayList<OneApp> ap, int resource) {
		context = ctx;
		apps = ap;
		itemresource = resource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void SetLoaded()
	{
		loaded = true;
	}
	
	/**
	 * The index is not used. Only the checkbox inside the given row changes; the matching apps
	 * entry keeps its own selected value.
	 */
	public void SetCheckBox(View rowView, int index, boolean selected){
		CheckBox cb = (CheckBox) rowView.findViewById(R.id.isselected);
		if (cb != null) {
			cb.setChecked(selected);
		}
	}
	
	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(itemresource, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.nameView = (TextView) convertView.findViewById(R.id.itemName);
			holder.packagenameView = (TextView) convertView.findViewById(R.id.packageName);
			holder.isselectedView = (CheckBox) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OneApp item = apps.get(position);

		// A recycled row now bound to another package hides its old icon until the new one
		// arrives. The tag must be set before the task is built, because the task's constructor
		// reads it as the expected package.
		if (item.packagename.equals(holder.imageView.getTag()) == false) {
			holder.imageView.setVisibility(View.INVISIBLE);
		}
		holder.imageView.setTag(item.packagename);
		if (holder.imageView != null) {
			new ImageDownloaderTask(holder.imageView).execute(item);
		}

		holder.isselectedView.setChecked(item.selected);
		
		String name = item.name;
		StaticFunctions.setItemText(holder.nameView, -1, name);
		StaticFunctions.setItemText(holder.packagenameView, -1, item.packagename);
		
		return convertView;
	}

	class ImageDownloaderTask extends AsyncTask<OneApp, Void, Drawable> {
		/**
		 * Weak, so a pending task does not keep a discarded row alive.
		 */
		private final WeakReference imageViewReference;
		private String path;

		public ImageDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference(imageView);
			path = imageView.getTag().toString();
		}

		@Override
		protected Drawable doInBackground(OneApp... params) {
			return StaticFunctions.GetAppIcon(context, params[0].packagename);
		}

		// Once complete, see if ImageView still belongs to the same package. Only
		// then, display the loaded icon.
		@Override
		protected void onPostExecute(Drawable bitmap) {
			if (imageViewReference != null) {
				ImageView imageView = (ImageView) imageViewReference.get();
				if (imageView != null && imageView.getTag().toString().equals(path)) {
					if (bitmap != null) {
						imageView.setImageDrawable(bitmap);
					} else {
						// A null icon, for example after a failed package lookup, falls back to
						// this app's launcher icon.
						imageView.setImageResource(R.drawable.ic_launcher);
					}
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
    public boolean isEnabled(int position) {
        return loaded;
    }

}
