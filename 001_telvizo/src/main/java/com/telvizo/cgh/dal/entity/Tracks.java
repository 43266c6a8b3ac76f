/*
 * Every method reloads all rows of cyto_tracks; nothing is cached or filtered in SQL.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.ArrayList;

/**
 * The tracks in the database.
 */
public class Tracks {

    public int getAllTracksCount() {
        // Counts by loading every track rather than by running a count query.
        return getAllTracks().size();
    }

    public ArrayList<Track> getAllTracks() {
        return new ArrayList<Track>(NewDatabaseConnectionManager.getJDBCTemplate().query(
                "select id, name from cyto_tracks", (rs, i) -> new Track(rs.getString("id"), rs.getString("name"))));
    }

    public Track getTrackWithId(String id) {
        // Scans rows in unspecified order and returns the first track whose id equals the
        // argument; a null id gives null.
        for (Track track : getAllTracks()) {
            if (track.getId().equals(id)) {
                return track;
            }
        }
        return null;
    }
}
