/*
 * Stores a note's title, text and image paths, with a random UUID made once in the constructor as
 * its identity. The setters change content but never the id. hashCode uses the same id as equals,
 * so a note stays findable in a hash set after it is edited.
 */
package com.miralio.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * One note of a note screen. A note keeps the id it was made with through every edit, and two
 * notes are the same note (equals) when their ids match, so notes with the same text stay apart.
 */
public class NoteModel implements Serializable {

    private String id;
    private String title;
    private String text;
    private ArrayList<String> imagePaths;

    public NoteModel(String title, String text, ArrayList<String> imagePaths) {
        this.id = UUID.randomUUID().toString();
        this.title = title;
        this.text = text;
        // The given list is kept, not copied.
        this.imagePaths = imagePaths;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<String> getImagePaths() {
        // Returns the list itself, so changing it changes the note.
        return imagePaths;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NoteModel && id.equals(((NoteModel) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
