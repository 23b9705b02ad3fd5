/*
 * Stand-in for the Ximalaya audio SDK's track (the SDK is not served): a sound of an album, read
 * from the catalogue, handed between screens as a Parcelable.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

public class Track extends PlayableModel implements Parcelable {

    private String trackTitle;
    private String coverUrlLarge;
    private long playCount;
    /** Seconds. */
    private int duration;
    private String playUrl32;
    private Announcer announcer;
    private SubordinatedAlbum album;

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public long getPlayCount() {
        return playCount;
    }

    public int getDuration() {
        return duration;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public SubordinatedAlbum getAlbum() {
        return album;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcels only the fields held here; the SDK's Track carries and parcels many more, such as
     * its other play URLs. Here an unparcelled track always comes back with an announcer and an
     * album, even when none was written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dataId);
        dest.writeString(trackTitle);
        dest.writeString(coverUrlLarge);
        dest.writeLong(playCount);
        dest.writeInt(duration);
        dest.writeString(playUrl32);
        dest.writeString(announcer == null ? null : announcer.getNickname());
        dest.writeLong(album == null ? 0 : album.getAlbumId());
        dest.writeString(album == null ? null : album.getAlbumTitle());
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            Track t = new Track();
            t.dataId = in.readLong();
            t.trackTitle = in.readString();
            t.coverUrlLarge = in.readString();
            t.playCount = in.readLong();
            t.duration = in.readInt();
            t.playUrl32 = in.readString();
            t.announcer = new Announcer(in.readString());
            t.album = new SubordinatedAlbum(in.readLong(), in.readString());
            return t;
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
