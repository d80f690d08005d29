/**
 * Runs a worker thread that takes posted code, arg and extra triples from a 16-slot ring buffer
 * and passes each to dispatch in posting order. Posters write at head and the worker reads at
 * tail, both wrapping through the 0x0F mask; start allocates the buffers, so it must run before
 * any post.
 */
public abstract class EventQueue implements Runnable
{
	private int head;
	private int tail;
	private int[] queuedCodes;
	private Object[] queuedArgs;
	private Object[] queuedExtras;
	private boolean paused;
	private boolean stopped;

	public abstract void dispatch(int code, Object arg, Object extra);

	public final synchronized void post(int code, Object arg, Object extra)
	{
		// One slot always stays empty to tell full from empty, so 15 items fit; with head 15 and
		// tail 0, next wraps to 0 and the item is dropped without notice.
		int next = head + 1 & 0x0F;
		if ( next == tail )
			return;
		queuedCodes[head] = code;
		queuedArgs[head] = arg;
		queuedExtras[head] = extra;
		head = next;
		notify();
	}

	public final void start()
	{
		// This size must match the 0x0F mask used in post and run.
		final int bufNum = 16;
		queuedCodes = new int[bufNum];
		queuedArgs = new Object[bufNum];
		queuedExtras = new Object[bufNum];
		final Thread thread = new Thread( this );
		thread.start();
	}

	public final synchronized void stop()
	{
		// Setting paused as well sends the worker into its waiting branch, where it returns even
		// if items remain.
		paused = true;
		stopped = true;
		notify();
	}

	public final void pause()
	{
		paused = true;
	}

	public final synchronized void resume()
	{
		paused = false;
		notify();
	}

	public final void run()
	{
		int code;
		while ( true )
		{
			// The state is tested again under the lock before waiting, so a post, resume or stop
			// that comes after the first test still wakes the worker.
			if ( head == tail || paused )
			{
				if ( stopped )
					return;
				try
				{
					synchronized ( this )
					{
						if ( ( head == tail || paused ) && !stopped )
							wait();
					}
				}
				catch ( InterruptedException e )
				{
				}
			}
			else
			{
				code = queuedCodes[tail];
				try
				{
					// An exception from dispatch is swallowed, so one failing item does not stop
					// the worker.
					dispatch( code, queuedArgs[tail], queuedExtras[tail] );
				}
				catch ( Exception e )
				{
				}
				// Clearing the slots releases the argument objects once they have been dispatched.
				queuedArgs[tail] = null;
				queuedExtras[tail] = null;
				tail = tail + 1 & 0x0F;
			}
		}
	}
}
