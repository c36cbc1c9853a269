/*
 * Collects the outcome of one compilation: an integer status, a lazily created vector of markers
 * and a list of class files, each filled through its add or set method and read back through
 * getters.
 */
package com.fendenor.tafj.basic;

import com.fendenor.tafj.common.api.ICompilationMarker;
import com.fendenor.tafj.common.api.ICompilationResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CompilationResult implements ICompilationResult {

    /**
     * Stays null until addMarker or setMarkers runs, so getMarkers returns null when no marker was
     * ever added.
     */
    private Vector<ICompilationMarker> markers = null;

    private int status = 0;

    /**
     * Final and returned as is by getListClasses, so callers see later addClass calls through the
     * same list.
     */
    private final List<File> listclasses = new ArrayList<File>();

    public CompilationResult() {
    }

    public CompilationResult(int status) {
        this.status = status;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public Vector<ICompilationMarker> getMarkers() {
        return markers;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param marker the marker to add
     */
    public void addMarker(ICompilationMarker marker) {
        if (markers == null) {
            markers = new Vector<ICompilationMarker>();
        }
        markers.add(marker);
    }

    /**
     * @param markers the markers to set
     */
    public void setMarkers(Vector<ICompilationMarker> markers) {
        this.markers = markers;
    }

    public List<File> getListClasses() {
        return listclasses;
    }

    public void addClass(File file) {
        listclasses.add(file);
    }
}
