/*
 * One Parcelable.Creator class serves many media-compat and saved-state types. The kind given at
 * construction chooses which type createFromParcel builds and which array newArray allocates, and
 * any kind outside 0 to 11 falls back to ParcelImpl. Most kinds delegate to the target type's
 * Parcel constructor. The others read values themselves in a fixed order, which must match the
 * order in which they were written to the parcel. The MediaDescription case converts the framework
 * object to MediaDescriptionCompat and moves a media URI stored in the extras back into its own
 * field.
 */
package app.ticker;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.versionedparcelable.ParcelImpl;

public final class CompatParcelableCreator implements Parcelable.Creator {

    /**
     * Selects the type. createFromParcel and newArray use the same numbering, so each kind's array
     * holds the objects that kind creates.
     */
    public final int kind;

    public CompatParcelableCreator(final int kind) {
        super();

        this.kind = kind;
    }

    public final Object createFromParcel(final Parcel in) {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 let the state constructor read from the parcel first, then read a
                // Bundle from what remains.
                final BundleSavedState savedState = new BundleSavedState(in);

                savedState.bundle = in.readBundle();
                return savedState;
            case 1:
                final ExtrasSavedState extrasState = new ExtrasSavedState(in);

                extrasState.bundle = in.readBundle();
                return extrasState;
            case 2:
                return new MediaBrowserCompat.MediaItem(in);
            case 3: {
                // The framework MediaDescription is unparcelled first, and its fields are then
                // copied into a compat object.
                final Object framework = MediaDescription.CREATOR.createFromParcel(in);

                if (framework == null)
                    return null;

                final MediaDescription desc = (MediaDescription) framework;
                final String mediaId = desc.getMediaId();
                final CharSequence title = desc.getTitle();
                final CharSequence subtitle = desc.getSubtitle();
                final CharSequence description = desc.getDescription();
                final Bitmap iconBitmap = desc.getIconBitmap();
                final Uri iconUri = desc.getIconUri();
                Bundle extras = desc.getExtras();
                final Uri extraMediaUri;

                // The media URI may be carried in the extras
                if (extras != null) {
                    // The class loader is set before getParcelable, because that call unparcels
                    // the bundle's contents.
                    extras.setClassLoader(android.support.v4.media.session.a.class.getClassLoader());
                    extraMediaUri = (Uri) extras.getParcelable("android.support.v4.media.description.MEDIA_URI");
                } else {
                    extraMediaUri = null;
                }

                if (extraMediaUri != null) {
                    // When the bundle holds only the URI and the null-bundle flag (size 2), the
                    // extras become null. Otherwise both helper keys are removed, leaving only the
                    // caller's own entries.
                    if (extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && extras.size() == 2) {
                        extras = null;
                    } else {
                        extras.remove("android.support.v4.media.description.MEDIA_URI");
                        extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                    }
                }

                // A URI found in the extras takes precedence over the description's own media URI.
                final Uri mediaUri = extraMediaUri == null ? desc.getMediaUri() : extraMediaUri;
                final MediaDescriptionCompat compat = new MediaDescriptionCompat(mediaId, title, subtitle, description, iconBitmap, iconUri, extras, mediaUri);

                compat.i = framework;
                return compat;
            }
            case 4:
                return new MediaMetadataCompat(in);
            case 5:
                // Reads an int and then a float, in the same order as the two constructor
                // arguments.
                return new RatingCompat(in.readInt(), in.readFloat());
            case 6:
                return new MediaSessionCompat.QueueItem(in);
            case 7:
                final MediaSessionCompat.ResultReceiverWrapper rrw = new MediaSessionCompat.ResultReceiverWrapper();

                rrw.a = (ResultReceiver) ResultReceiver.CREATOR.createFromParcel(in);
                return rrw;
            case 8:
                // A null class loader makes readParcelable use the default loader.
                final Parcelable token = in.readParcelable(null);

                return new MediaSessionCompat.Token(token);
            case 9:
                final ParcelableVolumeInfo info = new ParcelableVolumeInfo();

                // Five ints are read in a fixed order. The read order, not the field names, must
                // match the order in which they were written.
                info.a = in.readInt();
                info.c = in.readInt();
                info.d = in.readInt();
                info.e = in.readInt();
                info.b = in.readInt();
                return info;
            case 10:
                return new PlaybackStateCompat(in);
            case 11:
                final b.d_2 s = new b.d_2();
                // A null binder leaves the field null. Otherwise, if queryLocalInterface returns a
                // b.b_2 instance registered under the IResultReceiver descriptor, that object is
                // used directly; anything else is wrapped in a new b.a that holds the raw binder.
                final IBinder binder = in.readStrongBinder();
                b.b_2 receiver = null;

                if (binder != null) {
                    final IInterface iInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");

                    if (iInterface instanceof b.b_2) {
                        receiver = (b.b_2) iInterface;
                    } else {
                        final b.a proxy = new b.a();

                        receiver = proxy;
                        proxy.a = binder;
                    }
                }

                s.a = receiver;
                return s;

        }

        // Any kind without its own case, negatives included, builds a ParcelImpl.
        return new ParcelImpl(in);
    }

    public final Object[] newArray(final int size) {
        switch (this.kind) {
            case 0:
                return new BundleSavedState[size];
            case 1:
                return new ExtrasSavedState[size];
            case 2:
                return new MediaBrowserCompat.MediaItem[size];
            case 3:
                return new MediaDescriptionCompat[size];
            case 4:
                return new MediaMetadataCompat[size];
            case 5:
                return new RatingCompat[size];
            case 6:
                return new MediaSessionCompat.QueueItem[size];
            case 7:
                return new MediaSessionCompat.ResultReceiverWrapper[size];
            case 8:
                return new MediaSessionCompat.Token[size];
            case 9:
                return new ParcelableVolumeInfo[size];
            case 10:
                return new PlaybackStateCompat[size];
            case 11:
                return new b.d_2[size];
        }

        return new ParcelImpl[size];
    }
}
