package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-ins for the servers the app talks to, which can't be had here (see README, stubs/).
 * AppStart and the job tests start them all with {@link #start()} before the app's network
 * calls; they stop when the JVM ends. Each server adds itself to {@link #start()}.
 * Robolectric may load this class once per sandbox: the servers of another sandbox are stopped
 * first, so the ports are free and a test reads the state of the servers its own code talks to.
 */
public final class StandIns {

	/** What each stand-in server is to its starter: stopped once the run ends. */
	public interface Server {
		void stop();
	}

	private static final String OWNER = "standin.stop";
	private static final List<Server> running = new ArrayList<Server>();
	private static final Runnable STOP = StandIns::stop;

	private StandIns() {
	}

	public static synchronized void start() throws Exception {
		Properties properties = System.getProperties();
		Object owner = properties.get(OWNER);
		if (owner == STOP) {
			return;
		}
		if (owner instanceof Runnable) {
			((Runnable) owner).run();
		} else {
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				Object last = System.getProperties().get(OWNER);
				if (last instanceof Runnable) {
					((Runnable) last).run();
				}
			}));
		}
		properties.put(OWNER, STOP);
		// one line per stand-in server
		running.add(new ResourceServer());
		running.add(new BusServer());
		running.add(new ApiServer());
	}

	public static synchronized void stop() {
		for (Server server : running) {
			server.stop();
		}
		running.clear();
	}
}
