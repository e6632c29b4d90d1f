/*
 * Implements every SubSys callback, plus pause and resume, with empty bodies, so calling any of
 * them has no effect. load reads no bytes from the stream and save writes none.
 */
package framework;

import framework.save.RecordWriter;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class NullSystem implements SubSys {
	@Override
	public void clear() {
	}

	@Override
	public void init() {
	}

	@Override
	public void load(DataInputStream dis) {
	}

	@Override
	public void logic() {
	}

	@Override
	public void paint(Graphics g) {
	}

	public void pause() {
	}

	@Override
	public void pointerDragged(int x, int y) {
	}

	@Override
	public void pointerPressed(int x, int y) {
	}

	@Override
	public void pointerReleased(int x, int y) {
	}

	public void resume() {
	}

	@Override
	public void save(RecordWriter rw) {
	}
}
