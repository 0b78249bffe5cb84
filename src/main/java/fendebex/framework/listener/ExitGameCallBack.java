package fendebex.framework.listener;

// Marker for a game's exit callback held by FendeBexUser; the framework calls nothing on it.
public interface ExitGameCallBack {
}
