/*
 * Empty base class that IpaySettings extends; it adds no members.
 */
package unnamed;

public class BaseRequest {
}
