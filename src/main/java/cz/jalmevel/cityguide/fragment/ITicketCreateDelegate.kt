/*
 * Empty interface that declares no members for implementers.
 */
package cz.jalmevel.cityguide.fragment

interface ITicketCreateDelegate {
}
