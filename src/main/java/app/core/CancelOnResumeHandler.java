/*
 * Handles a throwable by resuming the stored resumer with the owner's current state. The throwable
 * itself is ignored.
 */
package app.core;

public final class CancelOnResumeHandler
  extends ThrowableHandler
{
  public final ErrorOwner owner;
  public final Resumer resumer;

  public CancelOnResumeHandler(ErrorOwner owner, Resumer action)
  {
    this.owner = owner;
    this.resumer = action;
  }

  @Override
  public final boolean isTerminal()
  {
    return false;
  }

  @Override
  public final void handle(Throwable cause)
  {
    Object state = owner.getState();
    // A CancelledResult is passed through unchanged. Any other state is unwrapped first.
    var s = state instanceof CancelledResult ? state : BenchmarkHelper.unwrapValue(state);
    this.resumer.resume(this.owner, s);
  }
}
