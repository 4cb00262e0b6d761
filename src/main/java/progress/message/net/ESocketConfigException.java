package progress.message.net;

import progress.message.client.EGeneralException;

/**
 * This class represents an exception in socket factories
 */
public class ESocketConfigException extends EGeneralException
{
  /**
   * Error code used by the constructors that are not given one.
   */
  private static final int ERROR_CODE     = 4020;
  private static final String DEFAULT_MSG = prAccessor.getString("NoInfo");

  /**
   * Create a new ESocketConfigException with a defined error code and
   * message
   *
   * @param code an int that represents this instance's error code
   * @param message a String that represent's this instances's error message
   */
  public ESocketConfigException(int code, String message)
  {
    super(code, message);
  }

  /**
   * Create a new ESocketConfigException with a defined message
   *
   * @param message a String that represent's this instances's error message
   */
  public ESocketConfigException(String message)
  {
    super(ERROR_CODE, message);
  }

  /**
   * Create a new ESocketConfigException with a default message
   */
  public ESocketConfigException()
  {
    // With no detail given, the message is the "NoInfo" entry, looked up through prAccessor once
    // when the class is initialized.
    super(ERROR_CODE, DEFAULT_MSG);
  }
}
