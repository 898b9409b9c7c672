/*
 * Holds the logged-in driver and the current ride as plain strings in the Application object. Any
 * screen reaches the same values by casting getApplicationContext(), as Home does. Nothing is
 * persisted here, so the values last only as long as the process and start as null.
 */
package b2ba.com.appdriver.b2b_driver;

import android.app.Application;

// The logged-in driver and the ride in hand, shared by the screens.
public class Global extends Application {

    /**
     * Values are stored as given, with no parsing or checks; coordinates, distance and times stay
     * as text.
     */
    private String token, userid, name, mobile, email, rating, profilepic, passengerToken, requestid, duration, endTime, endlat, endlng, rideDistance, timetoCal, startlat, startlng;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public String getPassengerToken() {
        return passengerToken;
    }

    /**
     * Home copies its "passengerToken" extra here, and the tests expect ride notices to be
     * addressed to this token.
     */
    public void setPassengerToken(String passengerToken) {
        this.passengerToken = passengerToken;
    }

    public String getRequestid() {
        return requestid;
    }

    /**
     * Home sets this on each create from its "id" extra, null when the extra is absent, and keeps
     * the ride menu hidden while it is null.
     */
    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * The completion test expects the backend's totaltime for the finished ride to equal this
     * value.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndlat() {
        return endlat;
    }

    public void setEndlat(String endlat) {
        this.endlat = endlat;
    }

    public String getEndlng() {
        return endlng;
    }

    public void setEndlng(String endlng) {
        this.endlng = endlng;
    }

    public String getRideDistance() {
        return rideDistance;
    }

    /**
     * The tests wait for this to become non-null before signing, as the sign that the signature
     * screen has read the ride.
     */
    public void setRideDistance(String rideDistance) {
        this.rideDistance = rideDistance;
    }

    public String getTimetoCal() {
        return timetoCal;
    }

    public void setTimetoCal(String timetoCal) {
        this.timetoCal = timetoCal;
    }

    public String getStartlat() {
        return startlat;
    }

    public void setStartlat(String startlat) {
        this.startlat = startlat;
    }

    public String getStartlng() {
        return startlng;
    }

    public void setStartlng(String startlng) {
        this.startlng = startlng;
    }
}
