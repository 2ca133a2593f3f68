// Stand-in for the network library's request type (com.gau.utils.net.request.THttpRequest); only named in callback signatures.
package com.gau.utils.net.request;

public class THttpRequest {
}
