/*
 * Holds one record of fifteen nullable fields (numeric ids and flags as Long, two Date timestamps
 * and five text fields). It is filled either all at once through the fifteen-argument constructor
 * or field by field through setters after the empty constructor. Nothing is validated or copied:
 * each setter stores the given reference and each getter returns it unchanged. toString renders
 * every field and also passes that text to L.m, and describeContents reports no special contents
 * for Parcelable.
 */
package com.bririnor.app.shoppingpallet.projo;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririnor.app.shoppingpallet.logging.L;

import java.util.Date;

public class Cloths implements Parcelable {

    /**
     * Every numeric field is a boxed Long, so it stays null until set; a caller unboxing a getter
     * result into a primitive long gets a NullPointerException for a record never filled.
     */
    private Long _category_id;

    private Long _parent_id;

    private String _image;

    private Long _top;

    private Long _column;

    private Long _sort_order;

    private Long _status;

    /**
     * Both Date fields are held by reference, so a caller who mutates the Date returned by a
     * getter also changes this record.
     */
    private Date _date_added;

    private Date _date_modified;

    private Long _language_id;

    private String _names;

    private String _description;

    private String _meta_description;

    private String _meta_keyword;

    private Long _store_id;

    /**
     * Leaves every field null, so each value must come from a setter before it is read.
     */
    public Cloths() {
    }

    /**
     * Arguments are stored in exactly this order. Eight parameters are Long and five are String,
     * so swapping two of the same type still compiles and silently puts values into the wrong
     * fields.
     */
    public Cloths(Long category_id, Long parent_id, String image, Long top, Long column, Long sort_order, Long status, Date date_added, Date date_modified, Long language_id, String names, String description, String meta_description, String meta_keyword, Long store_id) {
        _category_id = category_id;
        _parent_id = parent_id;
        _image = image;
        _top = top;
        _column = column;
        _sort_order = sort_order;
        _status = status;
        _date_added = date_added;
        _date_modified = date_modified;
        _language_id = language_id;
        _names = names;
        _description = description;
        _meta_description = meta_description;
        _meta_keyword = meta_keyword;
        _store_id = store_id;
    }

    public Long get_category_id() {
        return _category_id;
    }

    public void set_category_id(Long _category_id) {
        this._category_id = _category_id;
    }

    public Long get_parent_id() {
        return _parent_id;
    }

    public void set_parent_id(Long _parent_id) {
        this._parent_id = _parent_id;
    }

    public String get_image() {
        return _image;
    }

    public void set_image(String _image) {
        this._image = _image;
    }

    public Long get_top() {
        return _top;
    }

    public void set_top(Long _top) {
        this._top = _top;
    }

    public Long get_column() {
        return _column;
    }

    public void set_column(Long _column) {
        this._column = _column;
    }

    public Long get_sort_order() {
        return _sort_order;
    }

    public void set_sort_order(Long _sort_order) {
        this._sort_order = _sort_order;
    }

    public Long get_status() {
        return _status;
    }

    public void set_status(Long _status) {
        this._status = _status;
    }

    public Date get_date_added() {
        return _date_added;
    }

    public void set_date_added(Date _date_added) {
        this._date_added = _date_added;
    }

    public Date get_date_modified() {
        return _date_modified;
    }

    public void set_date_modified(Date _date_modified) {
        this._date_modified = _date_modified;
    }

    public Long get_language_id() {
        return _language_id;
    }

    public void set_language_id(Long _language_id) {
        this._language_id = _language_id;
    }

    public String get_names() {
        return _names;
    }

    public void set_names(String _names) {
        this._names = _names;
    }

    public String get_description() {
        return _description;
    }

    public void set_description(String _description) {
        this._description = _description;
    }

    public String get_meta_description() {
        return _meta_description;
    }

    public void set_meta_description(String _meta_description) {
        this._meta_description = _meta_description;
    }

    public String get_meta_keyword() {
        return _meta_keyword;
    }

    public void set_meta_keyword(String _meta_keyword) {
        this._meta_keyword = _meta_keyword;
    }

    public Long get_store_id() {
        return _store_id;
    }

    public void set_store_id(Long _store_id) {
        this._store_id = _store_id;
    }

    @Override
    public String toString() {
        // The same text is built twice, once here for L.m and again below for the return value. A
        // format change must be made in both places to keep them matching. Every toString call,
        // including an implicit one from string concatenation, also triggers L.m.
        L.m("Cloths{" +
                "_category_id='" + _category_id + '\'' +
                ", _parent_id='" + _parent_id + '\'' +
                ", _image='" + _image + '\'' +
                ", _top='" + _top + '\'' +
                ", _column='" + _column + '\'' +
                ", _sort_order='" + _sort_order + '\'' +
                ", _status='" + _status + '\'' +
                ", _date_added='" + _date_added + '\'' +
                ", _date_modified='" + _date_modified + '\'' +
                ", _language_id='" + _language_id + '\'' +
                ", _names='" + _names + '\'' +
                ", _description='" + _description + '\'' +
                ", _meta_description='" + _meta_description + '\'' +
                ", _meta_keyword='" + _meta_keyword + '\'' +
                ", _store_id='" + _store_id + '\'' +
                '}');
        // Every value, numbers and dates included, is wrapped in single quotes. A null field
        // prints as 'null', so a fresh no-arg instance shows _category_id='null'.
        return "Cloths{" +
                "_category_id='" + _category_id + '\'' +
                ", _parent_id='" + _parent_id + '\'' +
                ", _image='" + _image + '\'' +
                ", _top='" + _top + '\'' +
                ", _column='" + _column + '\'' +
                ", _sort_order='" + _sort_order + '\'' +
                ", _status='" + _status + '\'' +
                ", _date_added='" + _date_added + '\'' +
                ", _date_modified='" + _date_modified + '\'' +
                ", _language_id='" + _language_id + '\'' +
                ", _names='" + _names + '\'' +
                ", _description='" + _description + '\'' +
                ", _meta_description='" + _meta_description + '\'' +
                ", _meta_keyword='" + _meta_keyword + '\'' +
                ", _store_id='" + _store_id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors or other special objects that
        // would need marshalling flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
