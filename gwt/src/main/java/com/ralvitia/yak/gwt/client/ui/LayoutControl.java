/*
 * Contract for a view that builds its canvas and copies values between an entity and its fields.
 */
package com.ralvitia.yak.gwt.client.ui;

public interface LayoutControl<T> {
    public String getLayoutTitle();

    public void createCanvas();

    public void updateView(T entity);

    public boolean updateModel(T entity);

    public void clearValues();

    public boolean isChanged();
}
