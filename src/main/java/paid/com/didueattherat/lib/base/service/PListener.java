/*
 * Start and end hooks that PService drives through pStartListener and pEndListener.
 */
package paid.com.didueattherat.lib.base.service;

public abstract class PListener {

	abstract public void startListener();
	
	abstract public void endListener();
}
