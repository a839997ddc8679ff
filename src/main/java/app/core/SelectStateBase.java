/*
 * Abstract select base that passes null to its superclass. INITIAL_STATE is zero.
 */
package app.core;

abstract public class SelectStateBase
  extends kotlinx.coroutines.selects.b
{
  public static final int INITIAL_STATE = 0;

  protected SelectStateBase()
  {
    super(null);
  }
}
