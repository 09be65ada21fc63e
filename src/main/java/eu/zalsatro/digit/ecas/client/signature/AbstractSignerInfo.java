/*
 * An immutable, serializable record of who signed and how, built in two stages. Chained setters on
 * the nested builder fill mutable fields, then a subclass constructor passes that builder to the
 * protected constructor, which copies every value once into final fields. The mobileDevice setter
 * also writes deviceName, so the order of those two calls decides which name is kept. equals and
 * hashCode cover all twenty fields and require the exact same runtime class. toString is fixed,
 * while subclasses extend the printed attributes through toStringData.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;

import java.io.Serializable;

/**
 * Provides abstract base for signer information.
 */
public abstract class AbstractSignerInfo implements
                                         SignerInfo, Serializable {
  /**
   * Fixed so that serialized instances stay readable after recompilation; changing it makes
   * earlier serialized forms fail to deserialize.
   */
  private static final long serialVersionUID = -1873671085592971266L;

  /**
   * Every field is final and is assigned only in the constructor from the builder; any reference
   * field may be null, and the two timestamps are 0 when the builder never set them.
   */
  private final String username;
  private final String uid;
  private final String domain;
  private final String moniker;
  private final String firstName;
  private final String lastName;
  private final String email;
  /**
   * Stored as given with no unit conversion; equals compares it exactly and hashCode folds its
   * high and low halves.
   */
  private final long loginTimeStamp;
  private final String loginStrength;
  private final long signTimeStamp;
  private final String signStrength;
  private final String userSigningComment;
  private final String mobilePhoneNumber;
  private final String storkId;
  private final String tokenId;
  private final String tokenCramId;
  private final String deviceName;
  /**
   * Kept alongside deviceName; the builder copies the device's name into deviceName when the
   * device is set.
   */
  private final MobileDevice mobileDevice;
  private final String userSigningIpAddress;
  private final ExtraSignatureAttributes extraAttributes;

  /**
   * The builder of the Signer Info.
   */
  public static abstract class AbstractBuilder
  {
    /**
     * Builder fields start as null or 0 and keep that value unless a setter is called; each setter
     * overwrites the previous value, so the last call wins.
     */
    private String username;
    private String uid;
    private String domain;
    private String moniker;
    private String firstName;
    private String lastName;
    private String email;
    private long loginTimeStamp;
    private String loginStrength;
    private long signTimeStamp;
    private String signStrength;
    private String userSigningComment;
    private String mobilePhoneNumber;
    private String storkId;
    private String tokenCramId;
    private String tokenId;
    private String deviceName;
    private MobileDevice mobileDevice;
    private String userSigningIpAddress;
    private ExtraSignatureAttributes extraAttributes;

    /**
     * Each setter returns this as AbstractBuilder, so in a chain any subclass-specific setter must
     * come before these calls or the result must be cast back to the subclass builder.
     */
    public AbstractBuilder username(final String username)
    {
      this.username = username;
      return this;
    }

    public AbstractBuilder uid(final String uid)
    {
      this.uid = uid;
      return this;
    }

    public AbstractBuilder domain(final String domain)
    {
      this.domain = domain;
      return this;
    }

    public AbstractBuilder extraAttributes(final ExtraSignatureAttributes extraAttributes)
    {
      this.extraAttributes = extraAttributes;
      return this;
    }

    public AbstractBuilder moniker(final String moniker)
    {
      this.moniker = moniker;
      return this;
    }

    public AbstractBuilder firstName(final String firstName)
    {
      this.firstName = firstName;
      return this;
    }

    public AbstractBuilder lastName(final String lastName)
    {
      this.lastName = lastName;
      return this;
    }

    public AbstractBuilder email(final String email)
    {
      this.email = email;
      return this;
    }

    public AbstractBuilder loginTimeStamp(final long loginTimeStamp)
    {
      this.loginTimeStamp = loginTimeStamp;
      return this;
    }

    public AbstractBuilder loginStrength(final String loginStrength)
    {
      this.loginStrength = loginStrength;
      return this;
    }

    public AbstractBuilder signTimeStamp(final long signTimeStamp)
    {
      this.signTimeStamp = signTimeStamp;
      return this;
    }

    public AbstractBuilder signStrength(final String signStrength)
    {
      this.signStrength = signStrength;
      return this;
    }

    /**
     * The parameter is named signerComment but is stored as userSigningComment, which
     * getUserSigningComment returns.
     */
    public AbstractBuilder userSigningComment(final String signerComment)
    {
      this.userSigningComment = signerComment;
      return this;
    }

    /**
     * Sets the mobile phone number.
     *
     * @param mobilePhoneNumber the mobile phone number.
     * @return the builder.
     */
    public AbstractBuilder mobilePhoneNumber(final String mobilePhoneNumber)
    {
      this.mobilePhoneNumber = mobilePhoneNumber;
      return this;
    }

    public AbstractBuilder storkId(final String storkId)
    {
      this.storkId = storkId;
      return this;
    }

    public AbstractBuilder tokenCramId(final String tokenCramId)
    {
      this.tokenCramId = tokenCramId;
      return this;
    }

    public AbstractBuilder tokenId(final String tokenId)
    {
      this.tokenId = tokenId;
      return this;
    }

    public AbstractBuilder deviceName(final String deviceName)
    {
      this.deviceName = deviceName;
      return this;
    }

    /**
     * Sets the mobile device.
     *
     * @param mobileDevice the mobile device.
     * @return the builder.
     */
    public AbstractBuilder mobileDevice(final MobileDevice mobileDevice)
    {
      // Setting a device overwrites any deviceName set earlier, while a deviceName call made
      // afterwards overrides the device's name.
      this.mobileDevice = mobileDevice;
      // Initialise the deviceName from the mobile device
      if (null != mobileDevice) {
        // Reached only for a non-null device; passing null clears mobileDevice but leaves any
        // earlier deviceName in place.
        deviceName(mobileDevice.getDeviceName());
      }
      return this;
    }

    public AbstractBuilder userSigningIpAddress(final String userSigningIpAddress)
    {
      this.userSigningIpAddress = userSigningIpAddress;
      return this;
    }

    /**
     * The empty default accepts every combination of values; subclasses may override it to reject
     * a state by throwing IllegalArgumentException.
     */
    protected void validate() throws IllegalArgumentException {
    }

  }

  /**
   * Copies field by field from the builder and keeps no reference to it, so later setter calls on
   * the same builder do not change this instance. mobileDevice and extraAttributes are stored as
   * the same object references that the builder held.
   */
  protected AbstractSignerInfo(final AbstractBuilder builder)
  {
    this.username = builder.username;
    this.uid = builder.uid;
    this.domain = builder.domain;
    this.firstName = builder.firstName;
    this.lastName = builder.lastName;
    this.email = builder.email;
    this.loginTimeStamp = builder.loginTimeStamp;
    this.loginStrength = builder.loginStrength;
    this.signTimeStamp = builder.signTimeStamp;
    this.signStrength = builder.signStrength;
    this.userSigningComment = builder.userSigningComment;
    this.mobilePhoneNumber = builder.mobilePhoneNumber;
    this.moniker = builder.moniker;
    this.storkId = builder.storkId;
    this.tokenCramId = builder.tokenCramId;
    this.tokenId = builder.tokenId;
    this.deviceName = builder.deviceName;
    this.mobileDevice = builder.mobileDevice;
    this.userSigningIpAddress = builder.userSigningIpAddress;
    this.extraAttributes = builder.extraAttributes;

  }

  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getDomain()
   */
  public String getDomain()
  {
    return this.domain;
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getEmail()
   */
  public String getEmail()
  {
    return this.email;
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getFirstName()
   */
  public String getFirstName()
  {
    return this.firstName;
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getLastName()
   */
  public String getLastName()
  {
    return this.lastName;
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getLoginStrength()
   */
  public String getLoginStrength()
  {
    return this.loginStrength;
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getLoginTimeStamp()
   */
  public long getLoginTimeStamp()
  {
    return this.loginTimeStamp;
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getMobilePhoneNumber()
   */
  public String getMobilePhoneNumber()
  {
    return this.mobilePhoneNumber;
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getMoniker()
   */
  public String getMoniker()
  {
    return this.moniker;
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getSignStrength()
   */
  public String getSignStrength()
  {
    return this.signStrength;
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getSignTimeStamp()
   */
  public long getSignTimeStamp()
  {
    return this.signTimeStamp;
  }

  /**
   * @see SignerInfo#getStorkId()
   */
  public String getStorkId() {
    return this.storkId;
  }

  public String getTokenCramId() {
    return tokenCramId;
  }

  public String getTokenId() {
    return tokenId;
  }
  
  public String getDeviceName() {
    return deviceName;
  }
  
  /**
   * Returns the same reference that was passed to the builder, or null if no device was set.
   */
  public MobileDevice getMobileDevice() {
    return mobileDevice;
  }
  
  
  public String getUid() {
    return this.uid;
  }
  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getUserSigningComment()
   */
  public String getUserSigningComment()
  {
    return this.userSigningComment;
  }
  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getUsername()
   */
  public String getUsername()
  {
    return this.username;
  }

  /**
   * @see eu.zalsatro.digit.ecas.client.signature.SignerInfo#getUserSigningIpAddress()
   */
  public String getUserSigningIpAddress()
  {
    return this.userSigningIpAddress;
  }

  /**
   * May be null, for example when the attributes came from the NoAttributesMapper, whose fromMap
   * returns null.
   */
  public ExtraSignatureAttributes getExtraAttributes()
  {
    return this.extraAttributes;
  }

  /**
   * equals on all data fields including:
   * <ul>
   *  <li>username</li>
   *  <li>uid</li>
   *  <li>domain</li>
   *  <li>moniker</li>
   *  <li>firstName</li>
   *  <li>lastName</li>
   *  <li>email</li>
   *  <li>loginTimeStamp</li>
   *  <li>loginStrength</li>
   *  <li>signTimeStamp</li>
   *  <li>signStrength</li>
   *  <li>userSigningComment</li>
   *  <li>mobilePhoneNumber</li>
   *  <li>storkId</li>
   *  <li>tokenCramId</li>
   *  <li>tokenId</li>
   *  <li>deviceName</li>
   *  <li>mobileDevice</li>
   *  <li>userSigningIpAddress</li>
   *  <li>extraAttributes</li>
   * </ul>
   */
  public boolean equals(final Object o)
  {
    // Identity shortcut: an instance always equals itself without comparing any fields.
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes, so two different subclasses are never equal even when all
    // shared fields match. A subclass that adds fields must override equals to compare them as
    // well.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final AbstractSignerInfo that = (AbstractSignerInfo) o;

    // The two long timestamps are compared first with a plain !=; the reference fields follow.
    if (loginTimeStamp != that.loginTimeStamp) {
      return false;
    }
    if (signTimeStamp != that.signTimeStamp) {
      return false;
    }
    // Null-safe comparison used for every reference field: two nulls count as equal, and null
    // against non-null counts as unequal.
    if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null) {
      return false;
    }
    if (mobileDevice != null ? !mobileDevice.equals(that.mobileDevice) : that.mobileDevice != null) {
      return false;
    }
    if (domain != null ? !domain.equals(that.domain) : that.domain != null) {
      return false;
    }
    if (email != null ? !email.equals(that.email) : that.email != null) {
      return false;
    }
    if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null) {
      return false;
    }
    if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null) {
      return false;
    }
    if (loginStrength != null ? !loginStrength.equals(that.loginStrength) : that.loginStrength != null) {
      return false;
    }
    if (mobilePhoneNumber != null ? !mobilePhoneNumber.equals(that.mobilePhoneNumber) : that.mobilePhoneNumber != null) {
      return false;
    }
    if (moniker != null ? !moniker.equals(that.moniker) : that.moniker != null) {
      return false;
    }
    if (signStrength != null ? !signStrength.equals(that.signStrength) : that.signStrength != null) {
      return false;
    }
    if (storkId != null ? !storkId.equals(that.storkId) : that.storkId != null) {
      return false;
    }
    if (tokenId != null ? !tokenId.equals(that.tokenId) : that.tokenId != null) {
      return false;
    }
    if (tokenCramId != null ? !tokenCramId.equals(that.tokenCramId) : that.tokenCramId != null) {
      return false;
    }
    if (uid != null ? !uid.equals(that.uid) : that.uid != null) {
      return false;
    }
    if (userSigningComment != null ? !userSigningComment.equals(that.userSigningComment) : that.userSigningComment != null) {
      return false;
    }
    if (userSigningIpAddress != null ? !userSigningIpAddress.equals(that.userSigningIpAddress) : that.userSigningIpAddress != null) {
      return false;
    }
    if (username != null ? !username.equals(that.username) : that.username != null) {
      return false;
    }
    if (extraAttributes != null ? !extraAttributes.equals(that.extraAttributes) : that.extraAttributes != null) {
      return false;
    }
    // Reached only when both timestamps and all eighteen reference fields match.
    return true;
  }

  public int hashCode()
  {
    int result;
    // Folds the same twenty fields that equals compares, each step multiplying by 31 and adding
    // the next hash, with int overflow wrapping silently. A null field adds 0, so an instance with
    // every field null or 0 hashes to 0.
    result = (username != null ? username.hashCode() : 0);
    result = 31 * result + (uid != null ? uid.hashCode() : 0);
    result = 31 * result + (domain != null ? domain.hashCode() : 0);
    result = 31 * result + (moniker != null ? moniker.hashCode() : 0);
    result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
    result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
    result = 31 * result + (email != null ? email.hashCode() : 0);
    // Folds the long into an int by XORing its high and low 32 bits, the same scheme as
    // Long.hashCode; for example 1L << 32 contributes 1.
    result = 31 * result + (int) (loginTimeStamp ^ (loginTimeStamp >>> 32));
    result = 31 * result + (loginStrength != null ? loginStrength.hashCode() : 0);
    result = 31 * result + (int) (signTimeStamp ^ (signTimeStamp >>> 32));
    result = 31 * result + (signStrength != null ? signStrength.hashCode() : 0);
    result = 31 * result + (userSigningComment != null ? userSigningComment.hashCode() : 0);
    result = 31 * result + (mobilePhoneNumber != null ? mobilePhoneNumber.hashCode() : 0);
    result = 31 * result + (storkId != null ? storkId.hashCode() : 0);
    result = 31 * result + (tokenCramId != null ? tokenCramId.hashCode() : 0);
    result = 31 * result + (tokenId != null ? tokenId.hashCode() : 0);
    result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
    result = 31 * result + (mobileDevice != null ? mobileDevice.hashCode() : 0);
    result = 31 * result + (userSigningIpAddress != null ? userSigningIpAddress.hashCode() : 0);
    result = 31 * result + (extraAttributes != null ? extraAttributes.hashCode() : 0);
    return result;
  }

  /**
   * Provides the attribute part of the string representation; sub-classes
   * with additional information may override it.
   *
   * @return the characters that represent the object attributes
   */
  protected String toStringData()
  {
    // Prints every field in declaration order, and null values appear as the text null. A subclass
    // that overrides this method should append to super.toStringData() so the base fields still
    // appear.
    return
      "username='" + username + '\'' +
      ", uid='" + uid + '\'' +
      ", domain='" + domain + '\'' +
      ", moniker='" + moniker + '\'' +
      ", firstName='" + firstName + '\'' +
      ", lastName='" + lastName + '\'' +
      ", email='" + email + '\'' +
      ", loginTimeStamp=" + loginTimeStamp +
      ", loginStrength='" + loginStrength + '\'' +
      ", signTimeStamp=" + signTimeStamp +
      ", signStrength='" + signStrength + '\'' +
      ", userSigningComment='" + userSigningComment + '\'' +
      ", mobilePhoneNumber='" + mobilePhoneNumber + '\'' +
      ", storkId='" + storkId + '\'' +
      ", tokenCramId='" + tokenCramId + '\'' +
      ", tokenId='" + tokenId + '\'' +
      ", deviceName='" + deviceName + '\'' +
      ", mobileDevice='" + mobileDevice + '\'' +
      ", userSigningIpAddress='" + userSigningIpAddress + '\'' +
      ", extraAttributes='" + extraAttributes + '\'';
  }

  /**
   * Final, so subclasses change only the part between the braces; the prefix is the fully
   * qualified runtime class name, such as the concrete subclass name.
   */
  public final String toString()
  {
    return
      this.getClass().getName() + '{' +
      toStringData() +
      '}';
  }
}
