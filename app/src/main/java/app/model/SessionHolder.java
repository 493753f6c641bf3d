/*
 * Mutable holder for one session string, set through the constructor or setSession.
 */
package app.model;

public class SessionHolder {
    public String session;

    public String getSession() { return session; }

    public void setSession(String session) { this.session = session; }

    public SessionHolder() {}

    public SessionHolder(String session) {
        this.session = session;
    }
}
