/*
 * Holds one address result: free text, title, address line, province, city, a type string, an
 * FClass string and a list of Coordinate points. The constructor sets every field through its
 * setter, and the getters return the fields with no checks or copies.
 */
package valrevan.android.greenservice.classes;

import java.util.ArrayList;

public class Address {
    private String Text;
    private String Title;
    private String Address;
    private String Province;
    private String City;
    private String Type;
    private String FClass;
    /**
     * This field has the same name as the Coordinate class; the getter and setter below spell out
     * the class's full package name for the type.
     */
    private ArrayList<Coordinate> Coordinate;

    public Address(String text, String title, String address, String province, String city, String type, String fClass, ArrayList<Coordinate> coordinate) {
        setText(text);
        setTitle(title);
        setAddress(address);
        setProvince(province);
        setCity(city);
        setType(type);
        setFClass(fClass);
        setCoordinate(coordinate);
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getFClass() {
        return FClass;
    }

    public void setFClass(String fClass) {
        FClass = fClass;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it also change this
     * address.
     */
    public ArrayList<valrevan.android.greenservice.classes.Coordinate> getCoordinate() {
        return Coordinate;
    }

    public void setCoordinate(ArrayList<valrevan.android.greenservice.classes.Coordinate> coordinate) {
        Coordinate = coordinate;
    }
}
