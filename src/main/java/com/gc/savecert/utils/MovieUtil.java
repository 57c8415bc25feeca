/*
 * Joins MP4 files with the mp4parser library. Each input is parsed into a Movie and its tracks are
 * sorted by handler type. Same-type tracks are concatenated with AppendTrack in list order, and
 * DefaultMp4Builder writes the result to the output path. The two audio variants differ only in
 * taking Files or path strings; the MP4 variant keeps video as well. getDurtime reads a media
 * file's duration through MediaMetadataRetriever and formats it with TimeUtil.
 */
package com.gc.savecert.utils;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MovieUtil {

    /**
     * Appends the audio ("soun") tracks of the inputs, in list order, into one track written to
     * outf. Video is dropped. Returns false on any exception, and outf may then be missing or
     * partial.
     */
    public static boolean connectFileMp3(String outf, List<File> s) {
        try {
            List<Movie> cutMovies = new ArrayList<>();
            for (File file : s) {
                // Every input is parsed before the output is opened, so one unreadable input makes
                // the method return false without creating outf.
                cutMovies.add(MovieCreator.build(file.getCanonicalPath()));
            }
            List<Track> audioTracks = new LinkedList<>();
            for (Movie movie : cutMovies) {
                for (Track track : movie.getTracks()) {
                    // "soun" is the handler type of audio tracks; tracks of any other type are
                    // ignored.
                    if (track.getHandler().equals("soun")) {
                        audioTracks.add(track);
                    }
                }
            }
            Movie result = new Movie();
            // If no input has an audio track, no track is added to the result.
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(result);
            File outFle = new File(outf);
            FileOutputStream fos = new FileOutputStream(outFle);
            FileChannel fc = fos.getChannel();
            out.writeContainer(fc);

            fos.close();
            cutMovies.clear();
            return true;
        } catch (Exception e) {
            Log.e("connectFileMp3", String.valueOf(e.getMessage()));
            return false;
        }

    }


    /**
     * Runs the same pipeline as connectFileMp3 but takes path strings. Each path is made canonical
     * first, so relative paths resolve against the process working directory.
     */
    public static boolean connectFilePathMp3(String outf, List<String> s) {
        try {
            List<Movie> cutMovies = new ArrayList<>();
            for (String filePath : s) {
                File file = new File(filePath);
                cutMovies.add(MovieCreator.build(file.getCanonicalPath()));
            }
            List<Track> audioTracks = new LinkedList<>();
            for (Movie movie : cutMovies) {
                for (Track track : movie.getTracks()) {
                    if (track.getHandler().equals("soun")) {
                        audioTracks.add(track);
                    }
                }
            }
            Movie result = new Movie();
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(result);
            File outFle = new File(outf);
            FileOutputStream fos = new FileOutputStream(outFle);
            FileChannel fc = fos.getChannel();
            out.writeContainer(fc);

            fos.close();
            cutMovies.clear();
            return true;
        } catch (Exception e) {
            Log.e("connectFilePathMp3", String.valueOf(e.getMessage()));
            return false;
        }

    }

    /**
     * Concatenates all "soun" tracks into one track and all "vide" tracks into another, each in
     * list order. The output can therefore hold zero, one or two tracks.
     */
    public static boolean connectFilePathMp4(String outf, List<String> s) {
        try {
            List<Movie> cutMovies = new ArrayList<>();
            for (String filePath : s) {
                File file = new File(filePath);
                Log.d("zpzp", "false  " + file.getCanonicalPath() + "  " + file.getPath());
                cutMovies.add(MovieCreator.build(file.getCanonicalPath()));
            }
            List<Track> audioTracks = new LinkedList<>();
            List<Track> videoTracks = new LinkedList<>();
            for (Movie movie : cutMovies) {
                for (Track track : movie.getTracks()) {
                    if (track.getHandler().equals("soun")) {
                        audioTracks.add(track);
                    }
                    if (track.getHandler().equals("vide")) {
                        videoTracks.add(track);
                    }
                }
            }
            Movie result = new Movie();
            // Audio is added before video, so the output's track order is audio then video
            // whatever the input order.
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(result);
            File outFle = new File(outf);
            FileOutputStream fos = new FileOutputStream(outFle);
            FileChannel fc = fos.getChannel();
            out.writeContainer(fc);

            fos.close();
            cutMovies.clear();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("connectFilePathMp4", String.valueOf(e.getMessage()));
            return false;
        }

    }

    /**
     * Returns "" for a null or empty source, for a missing duration, and for any exception,
     * including a failing setDataSource.
     */
    public static String getDurtime(String source) {
        if (!TextUtils.isEmpty(source)) {
            try {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                retr.setDataSource(source, new HashMap<String, String>());
                String time = retr
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(time)) {
                    // METADATA_KEY_DURATION is a millisecond count held as a string; it is parsed
                    // and passed to TimeUtil.getlong unchanged.
                    long videoLength = Long.parseLong(time);
                    Log.e("getDurtime", "getDurtime: " + time);
                    return TimeUtil.getlong(videoLength);
                }
            } catch (Exception e) {
            }
        }
        return "";
    }


}
