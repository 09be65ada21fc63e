/*
 * Defines what a successful ticket validation exposes: the user, proxy-granting ticket
 * identifiers, groups, login date, strengths, proxies passed through, ticket type, proxy-granting
 * protocol and single sign-on origin.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;

import java.util.Date;
import java.util.List;

public interface AuthenticationSuccess extends ValidationResult {

  public String getUser();

  public String getPgtIou();

  public String getPgtId();

  public List getGroups();

  public Date getLoginDate();

  public String getStrength();

  public List getStrengths();

  public List getProxies();

  public TicketType getTicketType();

  public ProxyGrantingProtocol getProxyGrantingProtocol();

  public boolean isFromSingleSignOn();

}
